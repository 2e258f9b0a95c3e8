/*
 * Holds one effect entry (type, amount, category, remaining uses and power) tied to a BitFlags
 * owner. Types 2, 3 and 90 count as instant and keep the amount given; every other type takes the
 * fallback amount instead. applyDebuff subtracts that amount from the target's value of the same
 * type. apply spends a use and, for types 2 and 3, changes the target through GameTables and then
 * calls the owner's apply.
 */
package app.ui;

import java.util.Vector;

public final class Effect {

    private short type;
    private int amount;
    private byte category;
    private byte uses;
    private short power;
    private BitFlags owner;

    /**
     * For example, type 5 with amt 10 and fallbackAmt 4 stores 4, while type 2 with the same
     * arguments keeps 10.
     */
    public Effect(BitFlags host, short eff, int amt, byte cat, byte uses, short dur, int fallbackAmt) {
        this.owner = host;
        this.type = eff;
        this.amount = amt;
        this.category = cat;
        this.uses = uses;
        this.power = dur;
        if (!this.isInstant()) {
            this.amount = fallbackAmt;
        }
    }

    public final int getUses() {
        return this.uses;
    }

    public final void clearUses() {
        this.uses = 0;
    }

    public final byte getCategory() {
        return this.category;
    }

    public final boolean isSpecialCategory() {
        if (this.category == 27 || this.category == 28 || this.category == 29) {
            return true;
        }
        return false;
    }

    public final boolean isCategoryThirty() {
        if (this.category == 30) {
            return true;
        }
        return false;
    }

    public final void clearCategory() {
        this.category = 0;
    }

    public final boolean isMarked() {
        if (this.type == 90) {
            return true;
        }
        return false;
    }

    /**
     * Works only for type 250 and spends one unit per call while the amount is positive: an amount
     * of 2 returns true, true and then false.
     */
    public final boolean consumeAmount() {
        if (this.type != 250) {
            return false;
        }
        if (this.amount <= 0) {
            return false;
        }
        --this.amount;
        return true;
    }

    public final int getAmount() {
        return this.amount;
    }

    /**
     * Codes 25 and 26 are compared against the target type that GameTables maps the category to,
     * and a category of 0 never matches them. Any other code must equal the category itself.
     */
    public final boolean matchesCategory(byte code) {
        if (code == 25 || code == 26) {
            if (this.category == 0) {
                return false;
            }
            if (GameTables.getTargetType(this.category) == code) {
                return true;
            }
            return false;
        }
        if (this.category == code) {
            return true;
        }
        return false;
    }

    public final void apply(Player2 target, Vector effects) {
        // The use is spent before the null check, so a call with a null target still uses up a
        // charge.
        if (this.uses <= 0) {
            return;
        }
        --this.uses;
        if (target == null) {
            return;
        }
        switch (this.type) {
            case 2: 
            case 3: {
                GameTables.applyStatChange(target, this.type, this.amount, this.power, effects);
                this.owner.apply(target, effects);
                break;
            }
        }
    }

    public final void applyDebuff(Player2 target) {
        if (target == null) {
            return;
        }
        if (this.isInstant()) {
            return;
        }
        // Only non-instant types get here, so the amount is the fallback from the constructor,
        // applied negated.
        target.adjust(this.type, -this.amount);
    }

    private boolean isInstant() {
        switch (this.type) {
            case 2: 
            case 3: 
            case 90: {
                return true;
            }
        }
        return false;
    }
}
