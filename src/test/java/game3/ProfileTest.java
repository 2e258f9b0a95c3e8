package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The own profile: "Thành" of the HUD's menu (11212) opens the player's own city card (63), which
 * names the nation he is king of.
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
        assertTrue(card.findWidget(11140).isFocusable());
    }
}
