package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pets: the pet a character has out, its window 52 from the HUD's "Trân thú" (946) with its info
 * and its menu; "Nghỉ" calls it back into the bag and "Chiến" sends it out again (12001).
 */
public class PetTest {

    private static String first(Screen dialog) {
        return ((TextWidget) dialog.getInputCell(59).childAt(0)).getText();
    }

    @Test
    public void restAndFight() throws Exception {
        Play.start();
        Play.enterWorld("thucung");
        Play.waitFor("the pet", () -> ActionDispatcher2.player.getPet() != null);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(946));
        Screen dialog = Play.window(52);
        assertEquals("Linh Hồ", ((TextWidget) dialog.findWidget(52)).getText());
        assertEquals("1", ((TextWidget) dialog.findWidget(50)).getText());     // its level, as the stand-in sent it
        assertEquals("Nghỉ", first(dialog));

        Play.tapAt(dialog.getInputCell(59).childAt(0));
        Play.waitFor("the pet called back", () -> ActionDispatcher2.player.getPet() == null);
        Play.waitFor("the menu again", () -> "Chiến".equals(first(dialog)));
        Play.tapAt(dialog.getInputCell(59).childAt(0));
        Play.waitFor("the pet out again", () -> ActionDispatcher2.player.getPet() != null);
        assertEquals("Linh Hồ", ActionDispatcher2.player.getPet().getName());
    }
}
