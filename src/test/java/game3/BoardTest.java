package game3;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * The message board's banners: a character that reaches level 3 (the fight with the wolves) gets
 * the stand-in's gift pushed (15513), put into the bag and named in a banner.
 */
public class BoardTest {

    @Test
    public void theLevelGiftIsInTheBagAndOnTheBoard() throws Exception {
        Play.start();
        Play.enterWorld("bangtin");
        // Waits for the five of item 201 held at the start, so the gift's three show as 5 + 3 = 8.
        Play.waitFor("the bag", () -> ActionDispatcher2.player.inventory.countOf(201) == 5);
        Play.startFight();
        Play.playFight();
        Play.waitFor("the gift", () -> ActionDispatcher2.player.inventory.countOf(201) == 8);

        // The banners and their text are private fields read by reflection. Renaming either field
        // breaks this test.
        Field banners = MessageBoard.class.getDeclaredField("banners");
        banners.setAccessible(true);
        Vector shown = (Vector) banners.get(MessageBoard.getInstance());
        Field text = TimedBanner.class.getDeclaredField("text");
        text.setAccessible(true);
        boolean named = false;
        for (int i = 0; i < shown.size(); i++) {
            named |= ((String) text.get(shown.elementAt(i))).contains("Bình Máu");
        }
        assertTrue(named);
    }
}
