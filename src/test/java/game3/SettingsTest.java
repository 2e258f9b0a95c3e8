package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The settings window 88: options toggled on both tabs and saved are sent to the stand-in, kept
 * in the saved data, and still set when the character enters the world again.
 */
public class SettingsTest {

    @Test
    public void optionsSavedAreStillSetAfterEnteringAgain() throws Exception {
        Play.start();
        Play.enterWorld("caidat");
        Play.leaveWorld("Cài đặt");
        Screen settings = Play.window(88);
        // "Chat thế giới" (10053) toggles bit 8, shown on while the bit is clear
        assertTrue(settings.findWidget(10053).isFocused());
        // its row lies below the list's fold: the keypad's '8' scrolls the list down to it
        Widget row = settings.findWidget(10053).getParent().getParent();
        // At most 12 presses, stopping once the row is selected, so a row that is never reached
        // cannot loop forever.
        for (int i = 0; i < 12 && ((GridList) row.getParent()).selected != row; i++) {
            Play.key('8');
        }
        Play.tap(88, 10053);
        assertFalse(settings.findWidget(10053).isFocused());
        // the display tab (window 108) takes the place of the first tab's rows; in the row of
        // "Bản đồ nhỏ" one choice of three is chosen (10069: bit 1 << 19)
        Play.tap(88, 8807);
        LayoutGroup root = settings.getLayout();
        // The tab's reply swaps the rows of the same root: 8809 appears and 8808 goes.
        Play.waitFor("the display rows", () -> root.indexOf(settings.findWidget(8809)) >= 0
                && root.indexOf(settings.findWidget(8808)) < 0);
        // its "? Giải thích" (953) is longer than the message box: the box pages it, the keypad's
        // '8' (from the first page on) or a tap on the text turns the page, and past the last page
        // the box closes
        Play.tap(88, 953);
        Screen help = Play.window(7);
        TextWidget page = (TextWidget) help.findWidget(7);
        int pages = ((PagedText) help.findWidget(3)).pageCount;
        assertTrue(pages > 1 && page.getText().equals("1/" + pages));
        Play.key('8');
        assertEquals("2/" + pages, page.getText());
        // From page 2, pages - 2 taps reach the last page and one more closes the box. With 3
        // pages, two taps: to 3/3, then closed.
        for (int i = 2; i <= pages; i++) {
            Play.tap(7, 3);
        }
        Play.waitFor("the box closed", () -> Screen.topWindow() == settings);
        Play.tap(88, 10069);
        assertTrue(settings.findWidget(10069).isFocused());
        // 10031 is another choice of the same row, cleared once 10069 is chosen.
        assertFalse(settings.findWidget(10031).isFocused());

        Play.key(-7);
        Play.tap(14, 2);
        // 8 | 1 << 19 = 8 + 524288 = 524296.
        int saved = 8 | 1 << 19;
        Play.waitFor("the flags saved", () -> ActionDispatcher2.player.getAbilityFlags() == saved);
        // The flags are loaded again from storage, so they are shown to be written and not only
        // held in memory.
        SaveData.load();
        assertTrue(SaveData.hasFlag(8) && SaveData.hasFlag(1 << 19));

        // level 10 on the stand-in (the test's own call, as fights would give), entered again
        Play.setLevel("caidat", 10);
        Play.leaveWorld("Nhân vật");
        Play.enterAgain();
        Play.waitFor("level 10", () -> ActionDispatcher2.player.getLevel() == 10);
        Play.leaveWorld("Cài đặt");
        assertFalse(Play.window(88).findWidget(10053).isFocused());
        assertTrue(ActionDispatcher2.player.getAbilityFlags() == saved);

        // from level 10 the system menu has 13 rows, more than it shows: the keypad's '8' scrolls
        // its list down to "Nhân vật", which the fire key runs (back to the character list)
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11202));
        GridList rows = Play.window(87).getInputCell(8702);
        Widget back = Play.row(rows, -1, "Nhân vật");
        Widget panel = Play.window(87).findWidget(8701);
        // The row starts below the panel's bottom edge, hidden until the list scrolls.
        assertTrue(rows.childCount() >= 13 && back.getScreenY() >= panel.getScreenY() + panel.getHeight());
        for (int i = 0; i < 13 && rows.selected != back; i++) {
            Play.key('8');
        }
        assertTrue(!back.isInactive() && back.getScreenY() + back.getHeight() <= panel.getScreenY() + panel.getHeight());
        // The fire key runs the selected row, which leads to the character list 216.
        Play.key('5');
        Play.window(216);
    }
}
