package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The daily lucky draw "Thử vận may" (window 209 from the HUD's menu, 11064): the day's free try
 * (11063) draws the player's number, which the window then shows; the next try costs leaf, which
 * the player lacks, and the game refuses it; the past winners (11065) in the second tab.
 */
public class LuckyDrawTest {

    /**
     * The text of widget id in window w.
     */
    static String text(Screen w, int id) {
        return ((TextWidget) w.findWidget(id)).getText();
    }

    @Test
    public void theFreeTryDrawsANumberAndAPaidOneIsRefused() throws Exception {
        Play.start();
        Play.enterWorld("vanmay");
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11282));
        Screen draw = Play.window(209);
        // The day's draw number appears in 20906 once the window's data has come.
        Play.waitFor("the day's draw", () -> "777".equals(text(draw, 20906)));
        GridList players = draw.getInputCell(20911);
        assertEquals("MộDung (888)", ((TextWidget) ((LayoutGroup) players.childAt(0)).findByKind(20909)).getText());

        Play.tap(209, 11307);
        Screen tries = Play.window(15);
        // The trailing space is part of the row text; pick matches exactly.
        LoginRewardTest.pick(tries, "Thử vận may ");
        String result = Play.message();
        assertTrue(result, result.startsWith("Số cũ: Không"));
        Play.key(-7);
        // 20904 leaves "0" once the player's number is drawn.
        Play.waitFor("my number", () -> !"0".equals(text(draw, 20904)));
        // the next try costs leaf: asked, then refused for want of it
        LoginRewardTest.pick(Play.window(15), "Thử vận may(Dùng Kim Diệp)");
        // getChildCount of the top window is compared as its id, as back does. Window 14 asks for
        // confirmation and 2 accepts.
        Play.tap(14, 2);
        Play.waitFor("the refusal", () -> Screen.topWindow().getChildCount() == 14
                && "Tiền không đủ".equals(text(Screen.topWindow(), 4)));
        // Read by reflection, as in messageText, but from widget 1 of the refusal window.
        java.lang.reflect.Field words = PagedText.class.getDeclaredField("text");
        words.setAccessible(true);
        String refusal = (String) words.get(Screen.topWindow().findWidget(1));
        assertTrue(refusal, refusal.contains("Lá không đủ, cần 10"));
        // 3 dismisses the refusal, after which the draw's row list comes back.
        Play.tap(14, 3);

        // the past winners
        Play.waitFor("the draw again", () -> Screen.topWindow().getChildCount() == 15);
        // its last row "Trở về" (-1) leaves the draw: no refusal comes over it
        LoginRewardTest.pick(Screen.topWindow(), TextTables.getText(4));
        Play.key(-7);
        Play.tap(209, 20903);
        GridList winners = draw.getInputCell(21005);
        Play.waitFor("the winners", () -> winners != null && "Số lớn nhất hôm qua".equals(
                ((TextWidget) ((LayoutGroup) winners.childAt(0)).findByKind(21003)).getText()));
    }
}
