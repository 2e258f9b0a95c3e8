package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The own profile: "Thành" of the HUD's menu (11212) opens the player's own city card (63), which
 * names the nation he is king of; "Lấy tiền" (11142) gives him its treasury, his to donate.
 */
public class ProfileTest {

    @Test
    public void theOwnCityCardFromTheMenu() throws Exception {
        NationTest.king("hoso", "hosoquoc");
        Screen.closeAll();
        Play.hud(11212);
        Screen card = Play.window(63);
        assertEquals("Thành hoso", ((TextWidget) card.findWidget(1)).getText());
        assertEquals("Cấp 1", ((TextWidget) card.findWidget(3)).getText());
        assertEquals("hosoquoc", ((TextWidget) card.findWidget(14)).getText());
        // Widget 11140 on the card must be focusable for the king.
        assertTrue(card.findWidget(11140).isFocusable());
        // the treasury (500 KNB, 200 Lá, 10 Bạc) taken out; the stand-in's reply to a gift of 50 KNB tells both
        Play.tap(63, 11142);
        // The test waits until the player's stat 11 reads 500, the treasury's KNB.
        Play.waitFor("the treasury taken", () -> ActionDispatcher2.player.getStat(11) == 500);
        Screen.closeAll();
        assertEquals("Chúc mừng mi quyên góp thành công! Độ cống hiến hiện tại là 50", NationTest.donateKnb(1));
        // After giving 50 KNB, stat 11 drops from 500 to 450, and stat 13 reads 5010.
        assertEquals(450, ActionDispatcher2.player.getStat(11));
        assertEquals(5010, ActionDispatcher2.player.getStat(13));
    }
}
