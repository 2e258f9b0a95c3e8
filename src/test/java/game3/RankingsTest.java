package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The leaderboards from the world's menu: a board, its pages and categories, the city card of a
 * row's player; the player's own card; the board by class with an entry's thread and a player's
 * card with his attributes; the pets' board with its filter.
 */
public class RankingsTest {

    private static String text(Screen w, int id) {
        return ((TextWidget) w.findWidget(id)).getText();
    }

    private static String cell(Screen w, int list, int row, int id) {
        return ((TextWidget) ((LayoutGroup) w.getInputCell(list).childAt(row)).findChild(id)).getText();
    }

    /** Chooses the row of that text in the list window 16 the button opened (and then moved). */
    private static void choose(int window, int button, String row) throws Exception {
        Play.tap(window, button);
        Screen list = Play.window(16);
        // The list window moves after it opens. A tap before it settles lands on the old place and
        // picks the wrong row.
        Thread.sleep(700);
        Play.tapAt(Play.row(list.getInputCell(2), -1, row));
    }

    /** The city card of the board's row: the row's player menu, then "Thành". */
    private static Screen card(Screen board, int row) throws Exception {
        // Tapping a row opens that row's player menu, where "Thành" leads to the city card window
        // 63.
        Play.tapAt(board.getInputCell(20209).childAt(row));
        SocialTest.menu("Thành");
        return Play.window(63);
    }

    @Test
    public void aBoardItsPagesAndCategoriesAndTheCityCardOfARow() throws Exception {
        Play.inWorld("kieuphong");
        Play.hud(11331);
        Screen board = Play.window(202);
        assertEquals("Đẳng cấp", text(board, 20203));
        assertEquals("1. MộDung", cell(board, 20209, 0, 20211));
        assertEquals("30", cell(board, 20209, 0, 20212));
        // a board's player is one the friends know: HưTrúc (row 2) befriended from his menu
        Play.tapAt(board.getInputCell(20209).childAt(1));
        SocialTest.menu("Thêm bạn");
        assertEquals("Thêm bạn thành công!", Play.message());
        Play.key(-7);
        assertEquals("1/2", text(board, 904));
        Play.tap(202, 903);
        // Page 2, row 1 is the player's own entry at rank 6. The other test opens his own city
        // card from exactly this row.
        assertEquals("6. kieuphong", cell(board, 20209, 1, 20211));
        // past the last page the game refuses with its own message
        Play.tap(202, 903);
        assertEquals("Đã là trang cuối! ", Play.text(Play.window(7).findWidget(3)));
        Play.key(-7);
        choose(202, 20202, "Tài phú");
        // The new category is answered into the same board window, so the old rows stay until the
        // reply lands.
        Play.waitFor("the wealth board", () -> "1. ĐoànDự".equals(cell(board, 20209, 0, 20211)));
        assertEquals("88000", cell(board, 20209, 0, 20212));
        Play.tap(202, 20206);
        // 6/6: the player ranks last of the six on the wealth board.
        assertEquals("Hạng Tài phú của mi: 6/6", Play.text(Play.window(7).findWidget(3)));
        Play.key(-7);
        Screen card = card(board, 0);
        assertEquals("Thành ĐoànDự", text(card, 1));
        assertEquals("Đại Lý", text(card, 14));
        // Another player's city cannot be renamed: its button 11140 is not focusable, unlike on
        // the player's own card.
        assertFalse(card.findWidget(11140).isFocusable());
    }

    @Test
    public void theOwnCityCardIsRenamedAndItsTreasuryEmptied() throws Exception {
        Play.inWorld("kieuphong");
        Play.hud(11331);
        Play.tap(202, 903);
        // Row 1 of page 2 is the player's own entry, so this card is his and its rename button is
        // focusable.
        Screen card = card(Play.window(202), 1);
        assertTrue(card.findWidget(11140).isFocusable());
        Play.tap(63, 11140);
        Play.submit("Sửa tên thành", "Kiều Gia Trang");
        Play.waitFor("the new name", () -> "Kiều Gia Trang".equals(text(card, 1)));
        Play.tap(63, 11142);
        Play.waitFor("the treasury taken", () -> "0".equals(text(card, 15)));
        assertEquals(500, ActionDispatcher2.player.getStat(11));
        // an empty treasury is refused before any request
        Play.tap(63, 11142);
        assertEquals("Kim Khố đã hết tiền để lấy!", Play.text(Play.window(7).findWidget(3)));
        Play.key(-7);
        // The board is reopened from scratch, so the new name comes from a fresh reply and not
        // from the card already shown.
        Screen.closeAll();
        Play.hud(11331);
        Play.tap(202, 903);
        assertEquals("Kiều Gia Trang", text(card(Play.window(202), 1), 1));
    }

    @Test
    public void theBoardByClassWithAThreadAndAPlayersCard() throws Exception {
        Play.inWorld("kieuphong");
        Play.hud(11314);
        Screen board = Play.window(125);
        assertEquals("kieuphong", text(board, 12514));
        // the board opens on the player's own class (a random one), its label names it: all classes
        assertEquals(GameData.getJobName(ActionDispatcher2.player.getTier()), text(board, 12526));
        choose(125, 12525, "Tất cả");
        Play.waitFor("all classes", () -> "MộDung".equals(cell(board, 12501, 0, 12503)));
        assertEquals("Tất cả", text(board, 12526));
        // In an entry's row, 12509 opens the thread window 126 and 12510 opens the player's card
        // 127.
        Play.tapAt(((LayoutGroup) board.getInputCell(12501).childAt(0)).findChild(12509));
        Screen thread = Play.window(126);
        assertEquals("MộDung", text(thread, 12603));
        Play.tap(126, 12605);
        Play.submit(TextTables.getText(15), "Chào cô nương");
        Play.waitFor("the post", () -> {
            // Until the post arrives the thread has no third row and childAt(2) throws. Returning
            // false keeps the wait going.
            try {
                return Play.text(thread.getInputCell(12601).childAt(2)).endsWith("kieuphong: Chào cô nương");
            } catch (Exception e) {
                return false;
            }
        });
        Play.key(-7);
        Play.key(-7);
        Play.tapAt(((LayoutGroup) Play.window(125).getInputCell(12501).childAt(0)).findChild(12510));
        Screen card = Play.window(127);
        assertTrue(text(card, 12707).startsWith("MộDung"));
        // his attributes (Sức to Cảm), as his record in the reply has them
        for (int row = 24; row <= 28; row++) {
            assertEquals("5", ((TextWidget) ((LayoutGroup) card.findWidget(row)).findChild(41)).getText());
        }
    }

    @Test
    public void thePetsBoardByKind() throws Exception {
        Play.inWorld("kieuphong");
        Play.hud(11330);
        Screen pets = Play.window(123);
        assertEquals("Hỏa Kỳ Lân", cell(pets, 12301, 0, 12303));
        assertEquals("1/2", text(pets, 904));
        choose(123, 12307, "Dũng Mãnh");
        // The filtered kind fits one page, so the pager turning to 1/1 marks the reply.
        Play.waitFor("the pets of a kind", () -> "1/1".equals(text(pets, 904)));
        assertEquals("Bạch Hổ", cell(pets, 12301, 1, 12303));
        // The kind has two pets. The third row stays in the list with empty text rather than being
        // removed.
        assertEquals("", cell(pets, 12301, 2, 12303));
        Play.tap(123, 12306);
        assertTrue(text(Play.window(52), 1).startsWith("Hỏa Kỳ Lân"));
    }
}
