package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pets: the pet a character has out, its window 52 from the HUD's "Trân thú" (946) with its info
 * and its menu; "Nghỉ" calls it back into the bag, where its "C.Tiết" in window 61 brings its
 * record (10512), and "Chiến" sends it out again (12001).
 */
public class PetTest {

    /**
     * The first row of the menu cell 59 is the pet's action: "Nghỉ" while the pet is out, "Chiến"
     * while it rests.
     */
    private static String first(Screen dialog) {
        return ((TextWidget) dialog.getInputCell(59).childAt(0)).getText();
    }

    @Test
    public void restAndFight() throws Exception {
        Play.start();
        Play.enterWorld("thucung");
        // The HUD taps below need the pet present, so the test waits for it to arrive after
        // entering the world.
        Play.waitFor("the pet", () -> ActionDispatcher2.player.getPet() != null);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(946));
        Screen dialog = Play.window(52);
        assertEquals("Linh Hồ", ((TextWidget) dialog.findWidget(52)).getText());
        assertEquals("1", ((TextWidget) dialog.findWidget(50)).getText());     // its level, as the stand-in sent it
        assertEquals("Nghỉ", first(dialog));

        Play.tapAt(dialog.getInputCell(59).childAt(0));
        Play.waitFor("the pet called back", () -> ActionDispatcher2.player.getPet() == null);
        // The window stays open and its menu is rebuilt in place, so the wait keeps reading the
        // same dialog object.
        Play.waitFor("the menu again", () -> "Chiến".equals(first(dialog)));
        // at rest, its "C.Tiết" in window 61 (Chủ Dung Binh's "Lính thuê", which lists once a
        // mercenary is hired, tab Pet): its record (10512 with its bag slot) in a pet window,
        // which sends it out again
        Screen.closeAll();
        ForgeTest.talk("Chủ Dung Binh");
        // The record is only listed once a mercenary is hired, so one is hired first.
        MercenaryTest.press((LayoutGroup) Play.window(61).getInputCell(6101).childAt(0), "Thuê");
        Screen.closeAll();
        Play.leaveWorld("Làm mới");
        // The test leaves by "Làm mới" and waits until Buff.loadAll returns something for the
        // player before talking again.
        Play.waitFor("the record", () -> Buff.loadAll(ActionDispatcher2.player) != null);
        Play.tapAt(Play.talkTo("Chủ Dung Binh").getInputCell(6).childAt(1));
        Play.tapAt(Play.window(61).getInputCell(240).childAt(1));
        MercenaryTest.press((LayoutGroup) Play.window(61).getInputCell(6101).childAt(0), "C.Tiết");
        Screen details = Play.window(52);
        // Widget 24 of the record window holds the pet's Sức, and it reads "12".
        assertEquals("12", ((TextWidget) details.findWidget(24)).getText());   // its Sức
        Play.tapAt(details.getInputCell(59).childAt(0));
        Play.waitFor("the pet out again", () -> ActionDispatcher2.player.getPet() != null);
        assertEquals("Linh Hồ", ActionDispatcher2.player.getPet().getName());
    }
}
