package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Greeting cards: the card page of the player panel ("Thiệp" of the HUD's menu), a card made
 * with a typed title and a chosen scene (11021), shown in window 94, and the same card viewed
 * again from the stand-in (11022); another player's card, from his menu.
 */
public class CardTest {

    @Test
    public void aCardMadeIsTheOneViewed() throws Exception {
        Play.inWorld("thiepmoi");
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11223));
        // Row 3310 opens the title form. Row 3309 opens the scene list, where child 1 of window 16
        // picks "Cảnh 2".
        Play.tap(3, 3310);
        Play.submit("Nhập", "Chúc Tết");
        Play.tap(3, 3309);
        Play.tapAt(Play.window(16).getInputCell(2).childAt(1));
        Play.waitFor("the scene", () -> "Cảnh 2".equals(((TextWidget) Screen.topWindow().findWidget(3308)).getText()));

        Play.tap(3, 11037);
        // Child 1 of window 15 makes the card. Child 0 further down views the saved one.
        Play.tapAt(Play.window(15).getInputCell(2).childAt(1));
        Screen card = Play.window(94);
        assertEquals("Chúc Tết", ((TextWidget) card.findWidget(9412)).getText());
        assertEquals("thiepmoi", ((TextWidget) card.findWidget(9405)).getText());
        // beside the portrait, the title and the card's lines (one, the title)
        assertEquals("Chúc Tết", ((TextWidget) card.findWidget(9411)).getText());
        // Each card line ends in a newline, so the single line reads with a trailing one.
        assertEquals("Chúc Tết\n", ((TextWidget) card.findWidget(9413)).getText());

        // the right soft key closes the card
        Play.key(-7);
        Play.waitFor("the card closed", () -> Screen.topWindow() != card);
        Play.tap(3, 11037);
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        // The check needs a new window 94; the id alone would also match the card just closed.
        Play.waitFor("the card again", () -> Screen.topWindow().getChildCount() == 94
                && Screen.topWindow() != card);
        assertEquals("Chúc Tết", ((TextWidget) Play.window(94).findWidget(9412)).getText());
    }

    @Test
    public void anotherPlayersCardFromHisMenu() throws Exception {
        Play.inWorld("thiepmoi");
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        Play.tapAt(SocialTest.row(Play.window(73), 7302, "MộDung"));
        // "D.Thiếp" lies below the menu's fold: the keypad's '8' down to it, '5' chooses it
        GridList rows = Play.window(13).getInputCell(2);
        String wanted = TextTables.getText(208);
        // At most 16 presses, so a missing row cannot loop forever. The wanted row's text comes
        // from text 208.
        for (int i = 0; i < 16 && !wanted.equals(((TextWidget) rows.selected).getText()); i++) {
            Play.key('8');
        }
        Play.key('5');
        Screen card = Play.window(94);
        assertEquals("Chúc mừng năm mới!", ((TextWidget) card.findWidget(9412)).getText());
        assertEquals("Vạn sự như ý, an khang thịnh vượng.", ((TextWidget) card.findWidget(9414)).getText());
        // the title beside the portrait and the greeting show whole
        assertTrue(fits(card.findWidget(9411)));
        assertTrue(fits(card.findWidget(9414)));
    }

    /**
     * The whole text shows in the label: on the screen, and wrapped to the label's inner width in
     * the game's font, its lines within the label's inner height.
     */
    static boolean fits(Widget widget) {
        TextWidget label = (TextWidget) widget;
        // The inner width drops bounds[8] and [10] from the label's width. The inner height below
        // drops [9] and [11].
        ColorText[] lines = ColorText.wrap(label.getText(), label.font, label.getWidth() - label.bounds[8] - label.bounds[10]);
        int height = 0;
        for (ColorText line : lines) {
            height += line.getHeight();
        }
        // Only the right edge is checked against the screen width.
        return label.getScreenX() + label.getWidth() <= GameCanvas.width
                && height <= label.getHeight() - label.bounds[9] - label.bounds[11];
    }
}
