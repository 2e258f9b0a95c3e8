package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The town's NPCs: stepping into one with the keypad or tapping him opens his talk window 46
 * with his words and options; an option runs its callback: a ride to the village (10506 and the
 * new map's blocks) and back, a move inside the town.
 */
public class NpcTest {

    static String row(Screen talk, int i) {
        return ((TextWidget) talk.getInputCell(6).childAt(i)).getText();
    }

    /**
     * The key is held only until the condition holds, so the walk stops where it is checked.
     */
    static void hold(int key, String what, Play.Condition until) throws InterruptedException {
        GameCanvas.instance.leyPressed(key);
        Play.waitFor(what, until);
        GameCanvas.instance.leyReleased(key);
    }

    @Test
    public void talkAndRideToTheVillageAndBack() throws Exception {
        Play.start();
        Play.enterWorld("khachdi");
        Player4 player = ActionDispatcher2.player;
        // the elder stands two cells left and two up: walk left, then up into him
        hold(52, "two cells left", () -> player.getCellX() <= 7);
        // 50 is '2', which walks up; bumping into him opens his talk window.
        hold(50, "the elder's words", () -> Screen.hasWindow());
        Screen talk = Play.window(46);
        assertEquals("Trưởng Lão", ((TextWidget) talk.findWidget(1)).getText());
        assertEquals("Phong Vân Trấn yên bình đã lâu. Hãy đi thăm Thanh Thủy Thôn xem sao.",
                ((TextWidget) talk.findWidget(5)).getText());
        assertEquals("Rời đi", row(talk, 3));       // after his quests (QuestTest)
        Play.tapAt(talk.getInputCell(6).childAt(3));
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());

        talk = Play.talkTo("Xa Phu");
        assertEquals("Đi Thanh Thủy Thôn", row(talk, 0));
        assertEquals("Rời đi", row(talk, 1));
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the village", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 2);
        assertEquals("Thanh Thủy Thôn", ActionDispatcher2.currentDialog.name);
        // The ride puts the player at cell (3, 6) of the village.
        assertEquals(3, player.getCellX());
        assertEquals(6, player.getCellY());

        talk = Play.talkTo("Xa Phu");
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the town", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 1);
        assertEquals("Phong Vân Trấn", ActionDispatcher2.currentDialog.name);
        // The ride back puts the player at cell x 14 of the town.
        assertEquals(14, player.getCellX());

        talk = Play.talkTo("Dịch Quan");
        assertEquals(3, talk.getInputCell(6).childCount());
        assertEquals("Đến cổng đông", row(talk, 1));
        Play.tapAt(talk.getInputCell(6).childAt(1));
        // The move stays in scene 1 and lands on cell (18, 8).
        Play.waitFor("the east gate", () -> player.getCellX() == 18 && player.getCellY() == 8);
        assertEquals(1, ActionDispatcher2.getSceneId());
    }
}
