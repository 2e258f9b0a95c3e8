/*
 * Moves and confirms the target cursor for a battle action on a BattleScreen. handleKey maps key
 * codes either to moveSelection directions or to select. moveSelection turns targetIndex into a
 * column and a row within a group, moves it with wraparound, and rebuilds the index. select and
 * confirm go through computeCandidates, which asks BattleState for the action's targets and counts
 * those valid in the screen's current state. It then writes targetIndex, candidates and the auto
 * flag back to the screen. The item and source fields, set from outside, decide which validity
 * rule applies.
 */
package game3;

public final class AchievementSelector {
    private BattleScreen selection;

    private BattleState table;

    /**
     * Passed to lookupTargets and pickTarget. The value 35 switches computeCandidates to a single
     * special target.
     */
    private byte kind;

    private byte[] candidates;

    /**
     * Set when the current target is selected again in auto mode, and read through isMoved.
     */
    private boolean moved;


    Item3 item;


    BattleView input;

    Skill source;

    public final byte[] getCandidates() {
        return this.candidates;
    }

    public final boolean isMoved() {
        return this.moved;
    }

    public final void setMoved(boolean moved) {
        this.moved = moved;
    }

    /**
     * input and table are copied only when selection is non-null.
     */
    public AchievementSelector(BattleScreen selection, byte kind) {
        this.selection = selection;
        if (selection != null) {
            this.input = selection.session;
            this.table = selection.battle;
        }
        this.kind = kind;
    }

    /**
     * First tries the current targetIndex in live mode, which returns -1 without changing anything
     * when no target is valid. In that case pickTarget supplies an index, which is applied even if
     * it has no valid target.
     */
    public final void confirm() {
        if (computeCandidates(this.selection.targetIndex, this.kind, true) == 1) {
            return;
        }
        Player4 attacker = this.selection.getActiveUnit();
        int total = 0;
        if (this.selection != null && attacker != null && this.table != null) {
            total = this.table.pickTarget(attacker, this.kind, false);
        }
        computeCandidates(total, this.kind, false);
    }

    // units of the second group start at index 20; each column holds two rows
    private final void moveSelection(int direction) {
        int minValue;
        int base;
        int point;
        // sideOf returning 1 selects the first group at base 0; any other value selects the second
        // group at base 20. minValue is that group's column count.
        int wrapType = BattleState.sideOf(this.selection.targetIndex);
        if (wrapType == 1) {
            minValue = this.table.firstGroupSize;
            base = 0;
        } else {
            minValue = this.table.secondGroupSize;
            base = 20;
        }
        // For example, targetIndex 25 in the second group gives x = 2 and y = 1.
        int x = (this.selection.targetIndex - base) / 2;
        int y = (this.selection.targetIndex - base) % 2;
        // Directions 0 and 1 move the column and wrap to the far end. Directions 2 and 3 move the
        // row, and when it wraps they switch to the other group, clamping the column to that
        // group's size.
        switch (direction) {
            case 0:
                x--;
                if (x >= 0) {
                    break;
                }
                x = minValue - 1;
                break;
            case 1:
                x++;
                if (x >= minValue) {
                    x = 0;
                    break;
                }
                break;
            case 2:
                y--;
                if (y >= 0) {
                    break;
                }
                y = 1;
                if (wrapType == 1) {
                    base = 20;
                    if (x >= this.table.secondGroupSize) {
                        x = this.table.secondGroupSize - 1;
                    }
                    break;
                }
                base = 0;
                if (x >= this.table.firstGroupSize) {
                    x = this.table.firstGroupSize - 1;
                    break;
                }
                break;
            case 3:
                y++;
                if (y >= 2) {
                    y = 0;
                    if (wrapType == 1) {
                        base = 20;
                        if (x >= this.table.secondGroupSize) {
                            x = this.table.secondGroupSize - 1;
                            break;
                        }
                        break;
                    }
                    base = 0;
                    if (x >= this.table.firstGroupSize) {
                        x = this.table.firstGroupSize - 1;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // For example, x = 2, y = 0 and base 20 give point 24.
        point = (x << 1) + y + base;
        select(point);
    }

    /**
     * Keys 50, 56, 52 and 54 move in directions 0 to 3, key 53 reselects the current target, and
     * key 35 opens the target menu. Key -7 resets the screen when input has flag 2048 and starts
     * the turn otherwise. Other keys are ignored.
     */
    public final void handleKey(int key) {
        switch (key) {
            case -7:
                if (this.input != null && this.input.hasFlag(2048)) {
                    this.selection.reset();
                    return;
                }
                this.selection.startTurn();
                return;
            case 35:
                this.selection.showTargetMenu();
                return;
            case 50:
                moveSelection(0);
                return;
            case 52:
                moveSelection(2);
                return;
            case 54:
                moveSelection(3);
                return;
            case 56:
                moveSelection(1);
                return;
            case 53:
                select(this.selection.targetIndex);
                return;
        }
    }

    /**
     * Choosing the current target again only sets moved in auto mode. A different point recomputes
     * the candidates without live mode.
     */
    public final void select(int point) {
        if (this.selection.targetIndex == point) {
            if (this.selection.autoMode) {
                this.moved = true;
            }
        } else {
            computeCandidates(point, this.kind, false);
        }
    }


    /**
     * Returns -1 when there is no active unit, or in live mode when no candidate is valid; either
     * way nothing changes. Otherwise it updates the screen and candidates and returns 1. Kind 35
     * yields at most the single index from findSpecialIndex.
     */
    private int computeCandidates(int point, byte kind, boolean live) {
        Player4 attacker = this.selection.getActiveUnit();
        if (attacker == null) {
            return -1;
        }
        byte[] result = null;
        if (this.table != null) {
            if (kind == 35) {
                int target = BattleState.findSpecialIndex(attacker);
                if (target >= 0) {
                    result = new byte[]{(byte) target};
                }
            } else {
                result = this.table.lookupTargets(attacker.slot, point, kind);
            }
        }

        boolean hasTarget = false;
        if (result != null) {
            // count the targets that are valid for the current UI state
            byte uiState = this.selection.getState();
            int count = 0;
            for (int i = 0; i < result.length; i++) {
                Player4 target = this.table.getUnit(result[i]);
                if (target != null) {
                    // In state 3 with an item, a target counts if alive or if the item has effect
                    // 80 or 97. In state 2 with a skill, the skill must be usable, the target must
                    // lack status 1, and it must be alive unless the skill has a special effect.
                    // State 1 needs an allowed unit outside the attacker's slot. State 5 needs an
                    // allowed unit, and any other state counts every unit.
                    if (this.item != null && uiState == 3) {
                        if (!target.isDefeated() || this.item.hasEffect80Or97()) {
                            count++;
                            continue;
                        }
                        continue;
                    }
                    if (this.source != null && uiState == 2) {
                        if (Skill.checkUsable(this.selection.getActiveUnit(), this.source, null) &&
                                !target.hasStatus(1) &&
                                (!target.isDefeated() || this.source.hasSpecialEffect())) {
                            count++;
                        }
                        continue;
                    }
                    if (uiState == 1) {
                        if (BattleState.isAllowed(target)) {
                            Player4 player = this.selection.getActiveUnit();
                            if (player == null ||
                                    target.slot != player.slot) {
                                count++;
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    if (uiState != 5 ||
                            BattleState.isAllowed(target)) {
                        count++;
                    }
                }
            }
            hasTarget = (count > 0);
        }
        if (live && !hasTarget) {
            return -1;
        }
        this.selection.setAuto(hasTarget);
        this.selection.targetIndex = (byte) point;
        this.candidates = result;
        return 1;
    }
}
