/*
 * Applies single effects and plays single rounds of a two-unit BattleState, then checks what other
 * code reads afterwards: health, isActive, isAllowed, a stat, statuses and the battle's side. Each
 * test builds units with unit() and seats them with fight(), which also stores the battle in
 * GameCanvas.battleData. Before simulate(), waitBoth queues both units' commands.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The local rounds of BattleState (mode 0) against the callers that read them: a fallen unit that
 * a revive raises stands and heals again, a timed stat change is taken back when it runs out, a
 * unit that runs away leaves the field as the view and the target cursor see it (status 1).
 */
public class BattleRulesTest {

    /**
     * Max health is fixed at 100, so the heals used below (20, then 5) stay under the cap and are
     * seen in full.
     */
    private static Player4 unit(int hp) {
        Player4 unit = new Player4();
        unit.maxHealth = 100;
        unit.health = hp;
        return unit;
    }

    /** A fight of two units, the left one in slot 0 and the right one in slot 20, both waiting. */
    private static BattleState fight(long seed, Player4 left, Player4 right) {
        Player4[] slots = new Player4[34];
        slots[0] = left;
        slots[20] = right;
        BattleState battle = BattleState.create(seed, slots, null);
        // Every test calls fight(), so this static field always holds the battle that test just
        // built.
        GameCanvas.battleData = battle;
        return battle;
    }

    /**
     * Slot 0 always gets the one-byte command 0. Slot 20 gets the chosen byte followed by 0; the
     * tests pass 0 to wait and 4 for the run.
     */
    private static void waitBoth(BattleState battle, byte right) {
        battle.commands[0] = new byte[] {0};
        battle.commands[20] = new byte[] {right, 0};
    }

    @Test
    public void aFallenUnitRevivedStandsAndHeals() {
        Player4 hero = unit(30);
        BattleState battle = fight(1, unit(50), hero);
        // Taking 30 from 30 leaves 0 health, and that is what turns isActive false.
        GameData.applyEffect(battle, hero, null, null, 49, (short) -30, 0, 0, 0, null);
        assertFalse(BattleState.isActive(hero));
        GameData.applyEffect(battle, hero, null, null, 97, (short) 20, 0, 0, 0, null);
        assertEquals(20, hero.health);
        assertTrue(BattleState.isActive(hero));
        // After the revive, effect 49 adds to health again: 20 + 5 = 25.
        GameData.applyEffect(battle, hero, null, null, 49, (short) 5, 0, 0, 0, null);
        assertEquals(25, hero.health);
    }

    @Test
    public void power80RevivesWithItsAmount() {
        Player4 hero = unit(0);
        BattleState battle = fight(1, unit(50), hero);
        // "Trong chiến đấu hồi sinh và hồi HP và MP 20 Điểm"
        GameData.applyEffect(battle, hero, null, null, 80, (short) 20, 0, 0, 0, null);
        assertEquals(20, hero.health);
        assertTrue(BattleState.isActive(hero));
    }

    @Test
    public void aTimedStatChangeRunsOut() {
        Player4 hero = unit(100);
        hero.setStat(31, 10);
        BattleState battle = fight(1, unit(50), hero);
        // power 53: speed +5 for two rounds (the record keeps one round after this one)
        GameData.applyEffect(battle, hero, hero, null, 53, (short) 5, 0, 2, 0, null);
        assertEquals(15, hero.getStat(31));
        waitBoth(battle, (byte) 0);
        // A single round ends the change, so the stat falls from 15 back to its base of 10.
        battle.simulate();
        assertEquals(10, hero.getStat(31));
    }

    @Test
    public void aUnitThatRunsAwayLeavesTheField() {
        Player4 hero = unit(100);
        // seed 3: the first roll of the round lets the runner get away
        BattleState battle = fight(3, unit(50), hero);
        waitBoth(battle, (byte) 4);
        battle.simulate();
        // After the run the unit carries status 1, loses state flag 1 and is no longer allowed;
        // clearBattleState then drops the status.
        assertTrue(hero.hasStatus(1));
        assertFalse(hero.hasStateFlag(1));
        assertFalse(BattleState.isAllowed(hero));
        assertEquals(1, battle.side);
        // leaving the fight (GameCanvas state 31) brings it back for the next one
        hero.clearBattleState();
        assertFalse(hero.hasStatus(1));
    }
}
