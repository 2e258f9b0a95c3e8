/*
 * Holds one effect on a unit: a stat kind, an amount, a type, a turn counter, a power and the
 * owning Layout. Kinds 2, 3 and 90 count as instant and keep the first amount; other kinds keep
 * amount2. apply spends one turn and, for kinds 2 and 3, applies the value through GameTables and
 * refreshes the unit in the owner layout. applyPenalty subtracts the amount from the stat of that
 * kind, but only for non-instant effects.
 */
package game2;

import java.util.Vector;

public final class StatusEffect {
    private short kind;
    private int amount;
    private byte type;
    private byte turns;
    private short power;
    private Layout owner;

    public StatusEffect(final Layout owner, final short kind, final int amount, final byte type, final byte turns, final short power, final int amount2) {
        this.owner = owner;
        this.kind = kind;
        this.amount = amount;
        this.type = type;
        this.turns = turns;
        this.power = power;
        if (!this.isInstant()) {
            this.amount = amount2;
        }
    }
    public int getTurns() {
        return this.turns;
    }
    public void resetTurns() {
        this.turns = 0;
    }
    public byte getType() {
        return this.type;
    }
    public boolean isHardEffect() {
        return this.type == 27 || this.type == 28 || this.type == 29;
    }
    public boolean isSpecialType() {
        return this.type == 30;
    }
    public void clearType() {
        this.type = 0;
    }
    public boolean isSpecialKind() {
        return this.kind == 90;
    }
    /**
     * Kind 250 uses amount as a charge count: starting at 2 it returns true, true, then false.
     */
    public boolean tryConsumeCharge() {
        if (this.kind != 250) {
            return false;
        }
        if (this.amount <= 0) {
            return false;
        }
        --this.amount;
        return true;
    }
    public int getAmount() {
        return this.amount;
    }
    /**
     * Queries 25 and 26 match through GameTables.getDefaultRangeCode of the type, and type 0 never
     * matches them; any other query needs the exact type.
     */
    public boolean matchesType(final byte b) {
        if (b == 25 || b == 26) {
            if (this.type == 0) {
                return false;
            }
            if (GameTables.getDefaultRangeCode((int)this.type) == b) {
                return true;
            }
        }
        else if (this.type == b) {
            return true;
        }
        return false;
    }
    public void applyPenalty(final Player2 player2) {
        if (player2 == null) {
            return;
        }
        if (this.isInstant()) {
            return;
        }
        player2.addStat(this.kind, -this.amount);
    }
    public void apply(final Player2 player2, final Vector vector) {
        // A turn is spent before the null check, so a null player still uses one up.
        if (this.turns <= 0) {
            return;
        }
        --this.turns;
        if (player2 == null) {
            return;
        }
        switch (this.kind) {
            case 2:
            case 3: {
                GameTables.applyValueEffect(player2, this.kind, this.amount, this.power, vector);
                this.owner.refreshUnit(player2, vector);
            }
        }
    }
    private boolean isInstant() {
        switch (this.kind) {
            case 2:
            case 3:
            case 90: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

}
