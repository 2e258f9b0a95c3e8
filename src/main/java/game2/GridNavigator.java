/*
 * Moves a target cursor over a battle grid of unit slots and records which slots the current
 * action would reach. Key codes move the cursor, confirm or cancel, and every move goes through
 * jumpTo and tryPlace. tryPlace asks the layout for the affected slots, counts units the action
 * may be used on and stores the cursor index on the grid and the slot list here. select first
 * tries the grid's current target and falls back to the layout's default target for the active
 * unit. detail and overlay, when set, decide which units count for action types 3 and 2.
 */
package game2;

public final class GridNavigator {

    /**
     * Taken from the grid's flags in the constructor; only flag 2048 is checked, to choose between
     * clearing the selection and starting the turn on key -7.
     */
    BattleScene keyHandler;

    private BattleScreen grid;
    private Layout pageLayout;
    private byte mode;
    /**
     * Slots reached from the current cursor, replaced on every successful tryPlace; null when the
     * layout gives none.
     */
    private byte[] slotIds;
    /**
     * Set only by jumpTo when the current target is chosen again during auto battle.
     */
    private boolean ready;
    Item2 detail;
    Skill overlay;

    public final byte[] getSlotIds() {
        return this.slotIds;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady(final boolean ready) {
        this.ready = ready;
    }

    /**
     * A null grid leaves keyHandler and pageLayout null, but every other method reads grid
     * directly, so a navigator needs a non-null grid in use.
     */
    public GridNavigator(final BattleScreen grid, final byte mode) {
        this.grid = grid;
        if (grid != null) {
            this.keyHandler = grid.flags;
            this.pageLayout = grid.party;
        }
        this.mode = mode;
    }

    /**
     * tryPlace with requireTarget returns 1 only when the current index reaches at least one valid
     * unit; otherwise the cursor goes to the layout's default target (0 without a layout or active
     * unit), even if that reaches none.
     */
    public final void select() {
        if (this.tryPlace(this.grid.targetIndex, this.mode, true) == 1) {
            return;
        }
        final Player2 activeUnit = this.grid.getActiveUnit();
        int target = 0;
        if (this.grid != null && activeUnit != null && this.pageLayout != null) {
            target = this.pageLayout.defaultTarget(activeUnit, this.mode, false);
        }
        this.tryPlace(target, this.mode, false);
    }

    // Slots 0-19 belong to the first side and 20 upwards to the second, two columns per row.
    private final void moveCursor(final int direction) {
        boolean firstSide;
        final boolean startOnFirst = firstSide = (Layout.getSide(this.grid.targetIndex) == 1);
        int rowCount = startOnFirst ? this.pageLayout.firstRows : this.pageLayout.secondRows;
        int offset = startOnFirst ? 0 : 20;
        // Index 25 on the second side gives offset 20, row 2 and column 1.
        int row = (this.grid.targetIndex - offset) / 2;
        int column = (this.grid.targetIndex - offset) % 2;
        switch (direction) {
            case 0: {
                if (--row < 0) {
                    row = rowCount - 1;
                }
                break;
            }
            case 1: {
                if (++row >= rowCount) {
                    row = 0;
                }
                break;
            }
            // Moving past the outer column crosses to the other side, clamps the row to that
            // side's row count and enters at its near column; left from index 0 with a three-row
            // second side gives offset 20, row 0, column 1.
            case 2: {
                if (--column < 0) {
                    offset = ((firstSide = (Layout.getSide(this.grid.targetIndex) == 1)) ? 20 : 0);
                    if (row >= (rowCount = (firstSide ? this.pageLayout.secondRows : this.pageLayout.firstRows))) {
                        row = rowCount - 1;
                    }
                    column = 1;
                }
                break;
            }
            case 3: {
                if (++column >= 2) {
                    offset = ((firstSide = (Layout.getSide(this.grid.targetIndex) == 1)) ? 20 : 0);
                    if (row >= (rowCount = (firstSide ? this.pageLayout.secondRows : this.pageLayout.firstRows))) {
                        row = rowCount - 1;
                    }
                    column = 0;
                }
                break;
            }
        }
        // Rebuilds the index as row*2 + column + offset, so row 0, column 1 on the second side
        // becomes 21.
        this.jumpTo((row << 1) + column + offset);
    }

    /**
     * Codes 50, 56, 52 and 54 (keys 2, 8, 4, 6) move up, down, left and right, 53 re-confirms the
     * current target, 35 opens the status panel and -7 cancels or starts the turn.
     */
    public final void onKey(final int keyCode) {
        switch (keyCode) {
            case -7: {
                if (this.keyHandler != null && this.keyHandler.hasFlag(2048)) {
                    this.grid.clearSelection();
                    return;
                }
                this.grid.startTurn();
                return;
            }

            case 52: {
                this.moveCursor(2);
                return;
            }

            case 54: {
                this.moveCursor(3);
                return;
            }
            case 50: {
                this.moveCursor(0);
                return;
            }

            case 56: {
                this.moveCursor(1);
                return;
            }
            case 35: {
                this.grid.openStatusPanel();
                break;
            }
            case 53: {
                this.jumpTo(this.grid.targetIndex);
                return;
            }
        }
    }

    /**
     * Choosing the index already selected only sets ready during auto battle and otherwise does
     * nothing; any other index is placed without requiring a target.
     */
    public final void jumpTo(final int n) {
        if (this.grid.targetIndex == n) {
            if (this.grid.autoBattle) {
                this.ready = true;
                return;
            }
        } else {
            this.tryPlace(n, this.mode, false);
        }
    }

    /**
     * Returns -1 when there is no active unit, or with requireTarget when no slot holds a valid
     * unit; otherwise stores the index and slot list, passes whether a valid unit was found to
     * setAuto and returns 1. Mode 35 uses only the active unit's own slot.
     */
    private int tryPlace(int index, final byte slotMode, final boolean requireTarget) {
        final Player2 player;
        if ((player = this.grid.getActiveUnit()) == null) {
            return -1;
        }
        byte[] slotIds = null;

        if (this.pageLayout != null) {
            if (slotMode == 35) {
                final int slot;
                if ((slot = Layout.slotOf(player)) >= 0) {
                    slotIds = new byte[]{(byte) slot};
                }
            } else {
                slotIds = this.pageLayout.targetsFor(player.unitId, index, slotMode);
            }
        }
        final byte[] array = slotIds;
        final boolean hasTarget;
        if (array == null) {
            hasTarget = false;
        } else {
            // count the units in these slots that the current action may be used on
            final byte actionType = this.grid.getActionType();
            int i = 0;
            for (int n = 0; n < array.length; ++n) {
                final Player2 unit;
                if ((unit = this.pageLayout.unitAt(array[n])) != null) {
                    Player2 player2 = null;
                    // With an item detail, dead units count only when the item has effect 80.
                    if (this.detail != null && actionType == 3) {
                        if (!unit.isDead() || this.detail.hasEffect80()) {
                            ++i;
                        }
                    } else if (this.overlay != null && actionType == 2) {
                        if (Skill.canUse(this.grid.getActiveUnit(), this.overlay, null)
                                && !unit.hasStatus(1)
                                && (!unit.isDead() || this.overlay.hasSpecialAttr())) {
                            ++i;
                        }
                    } else if (actionType == 1) {
                        // Type 1 counts targetable units other than the active unit itself.
                        if (Layout.isTargetable(unit)) {
                            player2 = this.grid.getActiveUnit();
                            if (player2 == null || unit.unitId != player2.unitId) {
                                ++i;
                            }
                        }
                    } else if (actionType != 5 || Layout.isTargetable(unit)) {
                        ++i;
                    }
                }
            }
            hasTarget = (i > 0);
        }
        if (requireTarget && !hasTarget) {
            return -1;
        }
        this.grid.setAuto(hasTarget);
        final BattleScreen grid = this.grid;
        final byte b3 = (byte) index;
        grid.targetIndex = b3;
        final byte[] slotIds2 = array;
        this.slotIds = slotIds2;
        return 1;
    }
}
