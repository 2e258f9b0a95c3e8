package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Creating a nation from the nation window the HUD menu opens: a name the form refuses first,
 * then the player is the king, and stays one when the world sends his unit again; he signs his
 * nation up for the cross-server event at the nation envoy, and a second time is refused.
 */
public class NationTest {

    @Test
    public void createANationFromTheNationWindow() throws Exception {
        Play.start();
        Play.enterWorld("quocvuong");
        openNation();
        Play.tap(79, 7446);
        // a space is refused by the name form, which stays for another name
        Play.submit("Tạo quốc gia ", "dai viet");
        // A refused name sends nothing, so there is no reply to wait on; after a fixed second the
        // player must still have no nation.
        Thread.sleep(1000);
        // -1 is the nation id of a player without a nation.
        assertEquals(-1, ActionDispatcher2.player.getNationId());
        Play.submit("Tạo quốc gia ", "daiviet");
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
        assertEquals("daiviet", ActionDispatcher2.player.getNationName());
        // The creator is the king at grade 1, whereas a member who joins is grade 7.
        assertEquals(1, ActionDispatcher2.player.getGrade());
        TextWidget name = (TextWidget) Play.window(79).findWidget(7408);
        // The label may carry more after the name, so only its start is compared.
        Play.waitFor("the name shown", () -> name.getText().startsWith("daiviet"));
        // its info page (window 74): the prosperity over what the next level needs
        Play.tap(79, 11214);
        assertEquals("200 / 3000", ((TextWidget) Play.window(74).findWidget(7413)).getText());
        MailTest.back(79);
        // "Xung quanh" reloads the player: his nation comes with his unit record
        int id = ActionDispatcher2.player.getNationId();
        Play.key(-7);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        // The nation id does not change, so nothing can be polled; a fixed two seconds are given
        // for the reload.
        Thread.sleep(2000);
        assertEquals(id, ActionDispatcher2.player.getNationId());
        assertEquals(1, ActionDispatcher2.player.getGrade());
        // the nation envoy's cross-server sign-up of the nation (11311: 13546), twice refused
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(8));      // the main menu's row Đóng
        // The texts are in order: the first sign-up succeeds and the second is refused.
        for (String text : new String[] {"Báo danh thành công! daiviet sẽ tham gia sự kiện quốc gia liên server lúc 20:00.",
            "Mi đã báo danh rồi!"}) {
            Play.tapAt(Play.talkTo("Sứ Giả Quốc Gia").getInputCell(6).childAt(3));
            Play.tap(14, 2);
            assertEquals(text, message());
            Screen.closeAll();
        }
    }

    /** In the world: Menu, then "Quốc gia" (11211), the player's nation window. */
    static Screen openNation() throws InterruptedException {
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11211));
        // the nation's tab: the window opens on the player's city (7449), as he has one
        Play.tap(79, 7443);
        return Play.window(79);
    }

    /** A new account's character who creates the nation of that name and is its king. */
    static void king(String account, String nation) throws Exception {
        Play.start();
        Play.enterWorld(account);
        openNation();
        Play.tap(79, 7446);
        Play.submit("Tạo quốc gia ", nation);
        // The nation exists only once the server answers with an id above zero.
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
    }

    /** In the world: the KNB gift of that row given (the donation window 103 from the info page 74): the message; back in the world. */
    static String donateKnb(int row) throws Exception {
        openNation();
        Play.tap(79, 11214);
        Play.tap(74, 7447);
        Play.tap(103, 10302);
        GridList gifts = Play.window(103).getInputCell(10307);
        // The five gifts load after the tab opens, so row must lie in 0-4.
        Play.waitFor("the KNB gifts", () -> gifts.childCount() == 5);
        Play.tapAt(gifts.childAt(row));
        Play.tap(103, 10306);
        String text = message();
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(8));      // the main menu's row Đóng
        return text;
    }

    /** Taps the row of that text in the list of a window (the list 2 of the menus 13 and 16). */
    static void choose(int window, int list, String text) throws InterruptedException {
        GridList rows = Play.window(window).getInputCell(list);
        for (int i = 0; i < rows.childCount(); i++) {
            // The match is exact, and the first matching row is tapped; the rows must be
            // TextWidgets or the cast fails.
            if (text.equals(((TextWidget) rows.childAt(i)).getText())) {
                Play.tapAt(rows.childAt(i));
                return;
            }
        }
        // A missing row fails the test instead of tapping nothing.
        fail("window " + window + " has no row " + text);
    }

    /** The text of the message window 7 on top. */
    static String message() throws Exception {
        java.lang.reflect.Field text = PagedText.class.getDeclaredField("text");
        // The field is private, so it is read by reflection; setAccessible lets get succeed.
        text.setAccessible(true);
        return (String) text.get(Play.window(7).findWidget(3));
    }

    /** The texts a row of a list shows, one after another. */
    static String texts(Widget row) {
        StringBuilder out = new StringBuilder();
        if (row instanceof LayoutGroup) {
            for (int i = 0; i < ((LayoutGroup) row).childCount(); i++) {
                // Each child's texts are followed by a space, and nested groups are read
                // recursively.
                out.append(texts(((LayoutGroup) row).childAt(i))).append(' ');
            }
        } else if (row instanceof TextWidget) {
            out.append(((TextWidget) row).getText());
        }
        // trim drops the last space; a row with no text gives "".
        return out.toString().trim();
    }

    static void assertShows(Widget row, String text) {
        // The failure message shows what the row did hold.
        assertTrue(texts(row) + " shows " + text, texts(row).contains(text));
    }
}
