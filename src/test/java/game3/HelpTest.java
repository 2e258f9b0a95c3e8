package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Help ("Trợ Giúp", 11318 of the HUD's menu): offered from level 3 on, which a new character
 * reaches by winning the fight with the wolves; its pages (11077 kind 2, the next one from "Xem
 * có việc gì") and its topics (kind 3) in the guide 81, a topic's text shown when tapped; the
 * level kept on entering again.
 */
public class HelpTest {

    @Test
    public void helpFromLevelThree() throws Exception {
        Play.start();
        Play.enterWorld("trogiup");
        // Help is not offered before the fight; the level is checked only after playFight.
        assertFalse(HelpMenu.isAvailable());
        Play.startFight();
        Play.playFight();
        // getStrength is read as the level here; winning the fight brings it to 3.
        assertEquals(3, ActionDispatcher2.player.getStrength());

        Play.hud(11318);
        Screen help = Play.window(46);
        GridList rows = help.getInputCell(6);
        assertEquals("Thư", ((TextWidget) help.findWidget(5)).getText());
        assertEquals(4, rows.childCount());
        assertEquals("Mi có thư chưa đọc, xem thư ngay", ((TextWidget) rows.childAt(0)).getText());

        // The row with id -1 is found by its text. The tap turns the page, so the title widget 5
        // is polled rather than asserted at once.
        Play.tapAt(Play.row(rows, -1, "Xem có việc gì"));
        Play.waitFor("the next page", () -> "Điểm thuộc tính".equals(((TextWidget) help.findWidget(5)).getText()));

        // Cell 6 is fetched again after the page turn instead of reusing rows.
        Play.tapAt(Play.row(help.getInputCell(6), -1, "Mi có kiến nghị gì không?"));
        GridList topics = Play.window(81).getInputCell(8102);
        assertEquals(3, topics.childCount());
        Play.tapAt(Play.row(topics, 8108, "Kiếm tiền"));
        assertEquals("Bán vật phẩm cho thương nhân để có thêm Bạc.", Play.message());

        // the level is the stand-in's: entering again, the character is still level 3
        Screen.closeAll();
        Play.leaveWorld("Nhân vật");
        Play.enterAgain();
        // Polled, because after entering again the value arrives only once the world has loaded.
        Play.waitFor("the level", () -> ActionDispatcher2.player.getStrength() == 3);
    }
}
