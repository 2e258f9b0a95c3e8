package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stat points: the stat page 29 of the player panel ("Nhân vật" of the HUD's menu), points
 * moved with "+" and confirmed (14, then 11003); the stand-in keeps them, and the character
 * enters again with them. Lowering a stat costs Lá the player has none of: refused; with KNB,
 * which stands in for the Lá when the player says yes, it is lowered and the KNB taken, and the
 * panel's Exp shows the character's exp over what its next level needs.
 */
public class StatPointsTest {

    /** In the world: the other character's trade mail bought (300 Bạc), its 20 KNB taken; back in the world. */
    static void knb() throws Exception {
        ChatTest.functions(11204);
        MailTest.read(TradeMailTest.folder(11273), 0);
        MailTest.command("Lấy đính kèm");
        Play.tap(14, 2);
        // Waits for exactly 20, so the character must hold no KNB before the mail is taken.
        Play.waitFor("the KNB", () -> ActionDispatcher2.player.getStat(11) == 20);
        MailTest.back(-1);
    }

    private static boolean asked(Screen before, String title) {
        Screen top = Screen.topWindow();
        // The identity check against the window open before keeps an older dialog with the same
        // title from being taken for the new one. Child count 14 is the dialog's layout.
        return top != before && top.getChildCount() == 14 && title.equals(((TextWidget) top.findWidget(4)).getText());
    }

    private static TextWidget cell(Screen panel, int row, int id) {
        // Finds the child id inside the row widget; the casts fail if either id names another kind
        // of widget.
        return (TextWidget) ((LayoutGroup) panel.findWidget(row)).findChild(id);
    }

    @Test
    public void pointsMovedAreKept() throws Exception {
        Play.start();
        Play.enterWorld("tiemnang");
        Play.waitFor("the free points", () -> ActionDispatcher2.player.getStat(4) == 10);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(944));
        Screen panel = Play.window(3);
        // the title reads the level, as the HUD does ("Lv1")
        String title = ((TextWidget) panel.findWidget(1)).getText();
        assertTrue(title, title.contains(" Lv 1(ID:"));
        assertEquals("Sức", cell(panel, 24, 43).getText());
        assertEquals("10", ((TextWidget) panel.findWidget(6)).getText());
        Play.tap(3, 24);
        Play.tap(3, 18);
        Play.tap(3, 18);
        // Two taps on 18 move two points into Sức: 5 becomes 7, and the free points go from 10 to
        // 8.
        assertEquals("7", cell(panel, 24, 42).getText());
        assertEquals("8", ((TextWidget) panel.findWidget(6)).getText());
        Play.tap(3, 44);
        Play.tap(14, 2);
        Play.waitFor("the panel again", () -> Screen.topWindow() == panel);

        // lowering a stat costs 2 Lá a point (the enter reply's costs): the player has none
        Play.tap(3, 26);
        Play.tap(3, 19);
        // The panel lowers the value at once, 5 to 4, before anything is confirmed.
        assertEquals("4", cell(panel, 26, 42).getText());
        Play.tap(3, 44);
        Play.tap(14, 2);
        Play.waitFor("the refusal", () -> asked(panel, "Tiền không đủ"));
        Screen refusal = Screen.topWindow();
        Play.tap(14, 3);
        // the confirmation is still asked: "no" puts the stat back
        Play.waitFor("the confirmation", () -> Screen.topWindow() != refusal && Screen.topWindow().getChildCount() == 14);
        // "No" on the confirmation puts the stat back to 5, both on the player and in the panel.
        Play.tap(14, 3);
        Play.waitFor("the panel again", () -> Screen.topWindow() == panel);
        assertEquals(5, ActionDispatcher2.player.agility);
        assertEquals("5", cell(panel, 26, 42).getText());
        Play.key(-7);
        Play.waitFor("the world", () -> !Screen.hasWindow());

        // with 20 KNB: 2 of them stand in for the 2 Lá, the reply tells what is left, and the
        // character's exp and what its next level needs (at level 3, the test's own call: 14/21)
        Play.setLevel("tiemnang", 3);
        knb();
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(944));
        Play.tap(3, 26);
        Play.tap(3, 19);
        Play.tap(3, 44);
        Screen confirm = Play.window(14);
        Play.tap(14, 2);
        Play.waitFor("the KNB offered", () -> asked(confirm, "Kim Diệp không đủ "));
        Play.tap(14, 2);
        Play.waitFor("the stat lowered", () -> ActionDispatcher2.player.agility == 4);
        // One point lowered at 2 Lá, paid in KNB: 20 - 2 = 18.
        assertEquals(18, ActionDispatcher2.player.getStat(11));
        assertEquals("14/21", ((TextWidget) Play.window(3).findWidget(13)).getText());
        Play.key(-7);
        Play.waitFor("the world", () -> !Screen.hasWindow());

        Play.leaveWorld("Nhân vật");
        Play.enterAgain();
        // After entering again: 10 free, minus 2 put into Sức, plus 1 from lowering agility, gives
        // 9.
        Play.waitFor("the stats again", () -> ActionDispatcher2.player.getStat(4) == 9);
        assertEquals(7, ActionDispatcher2.player.strength);
        assertEquals(4, ActionDispatcher2.player.agility);
        assertEquals(18, ActionDispatcher2.player.getStat(11));
        assertTrue(ActionDispatcher2.player.constitution == 5);
    }
}
