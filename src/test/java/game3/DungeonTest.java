package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The team dungeon: its envoy in the town lets the player in (window 200 with the legions); the
 * first legion's two bands are beaten, a legion beaten is refused with the dungeon's message, and
 * beating the last bands ends the dungeon with its honour, which the points exchange takes.
 */
public class DungeonTest {

    /**
     * The legion rows hang off sectData's screen, which is null outside the dungeon, so this is
     * called only after the entry wait.
     */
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
        // Two bands in the first legion: one fight, then one "continue" from the choice after it,
        // before it counts as beaten.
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
        // A second tap on the beaten legion must give the same message, so the refusal is checked
        // as well as the result.
        Play.tapAt(legion(0));
        assertTrue(Play.message().startsWith("Quân đoàn quái vật đã bị tiêu diệt"));
        Play.key(-7);

        fight(1);
        Play.waitFor("the dungeon again", () -> GameCanvas.state == 53);
        Play.key(-7);
        fight(2);
        // Leaving to the world with sectData cleared is what ends the dungeon after the last
        // bands.
        Play.waitFor("the world", () -> GameCanvas.state == 20 && GameCanvas.sectData == null);
        assertEquals(80, ActionDispatcher2.player.honorPoints);   // four bands of 10, doubled
        // Integer division: 4 * 25 / 7 = 100 / 7 = 14, so the level must be 15.
        assertEquals(1 + 4 * 25 / 7, ActionDispatcher2.player.getLevel());   // each round kept the level

        // The honour is the exchange's too: Thiết Giáp (80) leaves 100 of 100 and 80. The envoy
        // stands off the screen's top left, where a tap toward him lands on the HUD: a walk first.
        assertTrue(Play.message().startsWith("Chiến thắng!"));
        Play.key(-7);
        // The row is taken before the walk; the wait needs the player strictly above it and the
        // path used up.
        int row = ActionDispatcher2.player.getCellY();
        // Press and release 100 ms apart make one tap on the map rather than a drag.
        GameCanvas.instance.pointerPressed(GameCanvas.width / 4, 60);
        Thread.sleep(100);
        GameCanvas.instance.pointerReleased(GameCanvas.width / 4, 60);
        Play.waitFor("the walk up", () -> ActionDispatcher2.player.getCellY() < row && PathController.steps.isEmpty());
        ExchangeTest.service(0);
        // Row 1 of the first shop is Thiết Giáp, as in ExchangeTest.
        Play.tapAt(Play.window(201).getInputCell(20102).childAt(1));
        Play.tap(201, 11187);
        Play.tap(14, 2);
        Play.waitFor("the armour", () -> ItemsTest.bag().findItemByCode(105) != null);
        assertEquals(100, ActionDispatcher2.player.honorPoints);
    }
}
