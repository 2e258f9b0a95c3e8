/*
 * One status effect on a battle unit, holding a type, duration, kind, charges and value. Types 2,
 * 3 and 90 keep the duration given to the constructor; other types take maxDuration instead, and
 * applyTo writes its negation into the target's stat numbered by the type. apply uses up one
 * charge per call and acts only for types 2 and 3, passing the effect to GameData and then
 * refreshing the unit through the owning battle.
 */
package game3;

import java.util.Vector;

public final class StatusEffect {
    private short type;
    private int duration;
    private byte kind;
    private byte charges;
    private short value;
    private BattleState owner;

    /**
     * For example type 5 with duration 3 and maxDuration 10 stores 10, while type 2 keeps 3.
     */
    public StatusEffect(BattleState owner, short type, int duration, byte kind, byte charges, short value,
            int maxDuration) {
        this.owner = owner;
        this.type = type;
        this.duration = duration;
        this.kind = kind;
        this.charges = charges;
        this.value = value;
        if (!isDirectKind())
            this.duration = maxDuration;
    }

    public final int getCharges() {
        return charges;
    }

    public final void clearCharges() {
        charges = 0;
    }

    public final byte getKind() {
        return kind;
    }

    public final boolean isBuffKind() {
        return kind == 27 || kind == 28 || kind == 29;
    }

    public final boolean isSummonKind() {
        return kind == 30;
    }

    public final void clearKind() {
        kind = 0;
    }

    public final boolean isSpecialType() {
        return type == 90;
    }

    /**
     * Only type 250 counts down; it returns true when a step was taken and stops at 0.
     */
    public final boolean tickDuration() {
        if (type != 250)
            return false;
        if (duration <= 0)
            return false;
        duration--;
        return true;
    }

    public final int getDuration() {
        return duration;
    }

    public final boolean matchesKind(byte otherKind) {
        // Kinds 25 and 26 match by category instead of by exact kind.
        if (otherKind == 25 || otherKind == 26) {
            // Kind 0 never matches a category.
            if (kind == 0)
                return false;
            if (GameData.getCategoryCode((int) kind) == otherKind)
                return true;
        } else {
            if (kind == otherKind)
                return true;
        }
        return false;
    }

    /**
     * The charge is spent before the null check, so a call with a null target still uses one up.
     */
    public final void apply(Player4 target, Vector events) {
        if (charges <= 0)
            return;
        charges--;
        if (target == null)
            return;
        switch (type) {
            case 2:
            case 3:
                GameData.applyEffectDefault(target, type, duration, value, events);
                owner.updateUnit(target, events);
                break;
            default:
                break;
        }
    }

    /**
     * For example type 7 with duration 10 sets the target's stat 7 to -10; types 2, 3 and 90 are
     * left to apply instead.
     */
    public final void applyTo(Player4 target) {
        if (target == null)
            return;
        if (isDirectKind())
            return;
        target.setStat(type, -duration);
    }

    private boolean isDirectKind() {
        return type == 2 ||
                type == 3 ||
                type == 90;
    }
}
