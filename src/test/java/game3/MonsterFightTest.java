package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A fight with the monster group on the map: the player walks into it, picks the action in the
 * turn menu (101) and the target with the keys, the rounds play, the world comes back with the
 * reward the stand-in gave for the orders sent. Then a fight the stand-in runs (12503).
 */
public class MonsterFightTest {

    @Test
    public void fightTheWolves() throws Exception {
        Play.start();
        Play.enterWorld("chiensi");
        // a new character's HP is full: the maximum the client works out for him
        int full = ActionDispatcher2.player.getStat(Player4.STAT_MAX_HP);
        assertEquals(full, ActionDispatcher2.player.health);
        Play.startFight();
        BattleState fight = GameCanvas.battleData;
        assertEquals(0, fight.getMode());
        assertEquals("Sói xám", fight.getUnit(0).getName());
        assertEquals("Sói độc", fight.getUnit(1).getName());
        // The player is unit 20; the monsters start at 0, so the second wolf is unit 1.
        assertTrue(fight.getUnit(20) == ActionDispatcher2.player);

        // The player stands in his place on the field, not where the map behind it holds him.
        Play.window(101);
        // The player's x position must equal field slot 20's, not his map position.
        assertEquals(GameCanvas.battle.getSlotPosition(20, 0), ActionDispatcher2.player.sprite.posX);

        // "Đánh"; the target moves to the second wolf ('6') and the attack strikes it.
        Play.key('5');
        Play.key('6');
        Play.key('5');
        // Health below 2 shows the strike reached the second wolf, not the first.
        Play.waitFor("the bite on the viper", () -> fight.getUnit(1).health < 2);

        Play.playFight();
        // State 20 is the world after the fight. The side value 2 is the same one checked after
        // the boss is won.
        assertEquals(20, GameCanvas.state);
        assertEquals(2, fight.side);
        assertEquals(5020, ActionDispatcher2.player.getStat(Player4.STAT_SILVER));
        assertEquals(full - 5, ActionDispatcher2.player.health);   // the wolf's blow in the first round, as the stand-in keeps it
        // The group met waits out its cooldown hidden, and is not fought again at once.
        for (Quest2 object : ActionDispatcher2.getObjects()) {
            // Null entries are skipped, and only groups of type 1 must be unavailable.
            assertTrue(object == null || object.type != 1 || !object.isAvailable());
        }

        // Hổ Vương, a group the client has no definition of, from level 3 (Sứ Giả Sự Kiện's row):
        // the fight the server runs (12503, mode 1), won for its exp
        QuestTest.pick(Play.talkTo("Sứ Giả Sự Kiện"), "Khiêu chiến Hổ Vương");
        // State 31 marks the fight the server runs.
        Play.waitFor("the fight", () -> GameCanvas.state == 31);
        BattleState boss = GameCanvas.battleData;
        assertEquals(1, boss.getMode());
        assertEquals("Hổ Vương", boss.getUnit(0).getName());
        Play.playFight();
        assertEquals(2, boss.side);
        assertEquals(6, ActionDispatcher2.player.getStrength());
    }
}
