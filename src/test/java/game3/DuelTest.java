package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A duel with MộDung, asked for from his menu among the players around: he accepts, the
 * stand-in runs the rounds from the orders the keys give (a Bình Máu drunk heals and leaves the
 * bag), the player wins and the world comes back. MộDung then fights Lý Tam, and the player
 * watches that fight to its end.
 */
public class DuelTest {

    /** Menu, "Xung quanh", MộDung among the players around, then the row of his menu of that name. */
    private static void choose(String option) throws InterruptedException {
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        Screen near = Play.window(73);
        int row = 0;
        // The "(" after the name keeps other players whose names merely begin with "MộDung" from
        // matching this row.
        while (!NearbyTest.name(near, row).startsWith("MộDung(")) {
            row++;
        }
        Play.tapAt(near.getInputCell(7302).childAt(row));
        GridList options = Play.window(13).getInputCell(2);
        for (int i = 0; i < options.childCount(); i++) {
            if (option.equals(((TextWidget) options.childAt(i)).getText())) {
                Play.tapAt(options.childAt(i));
                return;
            }
        }
        // Reached only when no row's text equals the option exactly, so a missing entry fails by
        // name instead of tapping nothing.
        fail("MộDung's menu has no " + option);
    }

    @Test
    public void duelThenWatch() throws Exception {
        Play.start();
        Play.enterWorld("hiepkhach");
        choose("Quyết đấu");
        Play.waitFor("the duel", () -> GameCanvas.state == 31);
        BattleState duel = GameCanvas.battleData;
        assertEquals(1, duel.getMode());
        assertEquals("MộDung", duel.getUnit(0).getName());
        // Identity, not equality: slot 20 must hold the very player object the dispatcher keeps.
        assertTrue(duel.getUnit(20) == ActionDispatcher2.player);
        // a blow, then a Bình Máu drunk: it heals the 8 MộDung strikes in each round
        Play.window(101);
        Play.key('5');
        Play.key('5');
        Play.waitFor("the second round", () -> duel.turn == 2);
        // Health is read once round two has begun; the drink in this round offsets the 8 taken, so
        // round three starts at the same value.
        int hp = ActionDispatcher2.player.health;
        Play.tapAt(Play.window(101).getInputCell(20).childAt(2));      // "VP"
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        BattleView field = GameCanvas.battle;
        Play.tapAt(field.getSlotPosition(20, 0), field.getSlotPosition(20, 1) - 5);   // on himself
        Play.key('5');
        Play.waitFor("the third round", () -> duel.turn == 3);
        assertEquals(hp, ActionDispatcher2.player.health);
        Play.playFight();
        Play.waitFor("the world", () -> GameCanvas.state == 20);
        // Side 2 is the outcome these fight tests assert for a fight the player wins.
        assertEquals(2, duel.side);
        assertEquals(0, duel.getUnit(0).health);
        assertEquals(5030, ActionDispatcher2.player.getStat(Player4.STAT_SILVER));
        // after "Làm mới" the stand-in's bag holds the five less the one drunk, and the three of level 3
        Item3 potions = ActionDispatcher2.player.inventory.findItemByCode(201);
        Screen.closeAll();
        Play.leaveWorld("Làm mới");
        Play.waitFor("the bag again", () -> ActionDispatcher2.player.inventory.findItemByCode(201) != potions);
        // Worked: 5 − 1 drunk + 3 = 7.
        assertEquals(7, ActionDispatcher2.player.inventory.countOf(201));

        choose("Xem chiến");
        Play.waitFor("the fight watched", () -> GameCanvas.state == 31);
        BattleState watched = GameCanvas.battleData;
        // Flag 2048 on the view is the only check here that this fight is watched rather than
        // joined.
        assertTrue(GameCanvas.battle.hasFlag(2048));
        assertEquals("Lý Tam", watched.getUnit(0).getName());
        // MộDung now holds slot 20, the slot the player's own unit held in the duel.
        assertEquals("MộDung", watched.getUnit(20).getName());
        Play.playFight();
        Play.waitFor("the world", () -> GameCanvas.state == 20);
        assertEquals(2, watched.side);
    }
}
