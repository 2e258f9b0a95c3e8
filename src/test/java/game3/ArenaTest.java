package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sky arena: from the HUD's menu the player enters it (window 117 on its first floor), fights
 * the floor's guard and climbs to the next floor with a point; a reward costs more points than
 * one, and is refused with the arena's message; two points buy it, into the bag.
 */
public class ArenaTest {

    private static String text(int id) {
        // Reads a label of the arena window held by teamData. Only valid while state 59 is shown.
        return ((TextWidget) GameCanvas.teamData.screen.findWidget(id)).getText();
    }

    /** Closes the message window 7 on top, if any (the right soft key). */
    private static void dismiss() throws InterruptedException {
        Play.window(7);
        Play.key(-7);
    }

    @Test
    public void climbTheSkyArena() throws Exception {
        Play.start();
        Play.enterWorld("thienkhong");
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11322));
        Play.waitFor("the sky arena", () -> GameCanvas.state == 59 && GameCanvas.teamData != null);
        dismiss();                       // the welcome to the floor
        assertEquals("Thụ hộ tầng 1", text(11712));
        assertEquals("Thủ Hộ Lôi Hổ", text(11705));
        assertEquals("ĐoànDự", text(11701));

        Play.tapAt(GameCanvas.teamData.screen.findWidget(11711));
        Play.waitFor("the fight with the guard", () -> GameCanvas.state == 31);
        assertEquals("Thủ Hộ Lôi Hổ", GameCanvas.battleData.getUnit(0).getName());
        Play.playFight();
        Play.waitFor("the arena again", () -> GameCanvas.state == 59);
        Play.waitFor("the next floor", () -> "Thụ hộ tầng 2".equals(text(11712)));
        assertEquals("Thủ Hộ Băng Long", text(11705));
        // The point counter 11707 rises by one for each floor won.
        assertEquals("1", text(11707));
        // The floor's message must be dismissed before the arena takes taps.
        assertTrue(Play.message().contains("tầng 2"));
        Play.key(-7);

        // A reward costs two points: refused with the arena's message, the points kept.
        Play.tapAt(GameCanvas.teamData.screen.findWidget(11709));
        assertTrue(Play.message().startsWith("Điểm Khiêu Chiến không đủ"));
        Play.key(-7);
        assertEquals("1", text(11707));

        // the second floor's guard beaten, the two points buy a potion, in the bag at once
        Play.tapAt(GameCanvas.teamData.screen.findWidget(11711));
        Play.waitFor("the second guard", () -> GameCanvas.state == 31);
        Play.playFight();
        // Two points are exactly the reward's price, so the purchase below must succeed.
        Play.waitFor("two points", () -> GameCanvas.state == 59 && "2".equals(text(11707)));
        assertTrue(Play.message().contains("tầng 3"));
        Play.key(-7);
        // The potion count (item 32's grade) is read before buying, so the check is relative: one
        // more than before.
        int potions = ItemsTest.bag().getItem(32).grade;
        Play.tapAt(GameCanvas.teamData.screen.findWidget(11709));
        Play.waitFor("the potion", () -> ItemsTest.bag().getItem(32).grade == potions + 1);
    }
}
