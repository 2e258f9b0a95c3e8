package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The team dungeon: its envoy in the town lets the player in (window 200 with the legions); the
 * first legion's two bands are beaten, a legion beaten is refused with the dungeon's message, and
 * beating the last bands ends the dungeon with its honour.
 */
public class DungeonTest {

    private static Widget legion(int i) {
        return GameCanvas.sectData.screen.getInputCell(20001).childAt(i);
    }

    /** A tap on the legion, then "Vào chiến đấu" in the choice (15, mode 30); the fight is won. */
    private static void fight(int i) throws InterruptedException {
        Play.tapAt(legion(i));
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        Play.waitFor("the fight", () -> GameCanvas.state == 31);
        BattleState fight = GameCanvas.battleData;
        Play.playFight();
        assertEquals(2, fight.side);
    }

    @Test
    public void beatTheLegions() throws Exception {
        Play.start();
        Play.enterWorld("phoban");
        Screen talk = Play.talkTo("Sứ Giả Phó Bản");
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the dungeon", () -> GameCanvas.state == 53 && GameCanvas.sectData != null);
        Play.key(-7);                    // the welcome
        assertEquals(2, ((MonsterGroup) legion(0).getValue()).remaining);

        fight(0);
        Play.waitFor("the dungeon again", () -> GameCanvas.state == 53);
        // "Tiếp tục chiến đấu" in the choice after the fight (15, mode 31)
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        Play.waitFor("the second band", () -> GameCanvas.state == 31);
        Play.playFight();
        Play.waitFor("the dungeon again", () -> GameCanvas.state == 53);
        assertTrue(Play.message().startsWith("Quân đoàn quái vật đã bị tiêu diệt"));
        Play.key(-7);
        Play.tapAt(legion(0));
        assertTrue(Play.message().startsWith("Quân đoàn quái vật đã bị tiêu diệt"));
        Play.key(-7);

        fight(1);
        Play.waitFor("the dungeon again", () -> GameCanvas.state == 53);
        Play.key(-7);
        fight(2);
        Play.waitFor("the world", () -> GameCanvas.state == 20 && GameCanvas.sectData == null);
        assertEquals(80, ActionDispatcher2.player.honorPoints);   // four bands of 10, doubled
        assertEquals(1 + 4 * 25 / 7, ActionDispatcher2.player.getLevel());   // each round kept the level
    }
}
