package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The members of a new nation's king: the character asking to join is accepted from the list of
 * requests, appointed marshal from his player menu, then expelled; invited again as a friend.
 */
public class NationMembersTest {

    @Test
    public void acceptAppointAndExpel() throws Exception {
        NationTest.king("vuanho", "namchieu");
        Play.tap(79, 11214);
        Play.tap(74, 7405);
        Play.tap(74, 7721);
        GridList rows = Play.window(74).getInputCell(7702);
        // The request arrives after the tab opens, so the test polls until the first row names
        // MộDung.
        Play.waitFor("the request", () -> NationTest.texts(rows.childAt(0)).contains("MộDung"));
        assertTrue(CardTest.fits(((LayoutGroup) rows.childAt(0)).findChild(30036)));     // Từ chối, inside the window
        // This accepts him; the message that follows is closed with -7.
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findChild(30035));
        Play.key(-7);
        // the row answered (flag 64) still listed: its Từ chối sends nothing, no message comes
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findChild(30036));
        // Nothing is sent back, so there is nothing to wait for; two frames are given for any
        // message to appear.
        int frame = GameCanvas.frameCounter;
        Play.waitFor("two frames", () -> GameCanvas.frameCounter > frame + 1);
        // The top window is still 74, which shows that no message opened over it.
        assertEquals(74, Screen.topWindow().getChildCount());
        Play.tap(74, 7718);
        // After the reload he is listed second, under the king.
        Play.waitFor("two members", () -> NationTest.texts(rows.childAt(1)).contains("MộDung"));
        NationTest.assertShows(rows.childAt(1), "Bá Tánh");
        assertTrue(CardTest.fits(((LayoutGroup) rows.childAt(0)).findChild(30034)));     // the king's Online, whole
        Play.tapAt(rows.childAt(1));
        assertTrue(CardTest.fits(Play.row(Play.window(13).getInputCell(2), -1, "Nhường chức quốc vương")));   // whole
        NationTest.choose(13, 2, "Bổ/Miễn nhiệm chức");
        NationTest.choose(16, 2, "Nguyên Soái");
        Play.tap(14, 2);
        Play.waitFor("the marshal", () -> NationTest.texts(rows.childAt(1)).contains("Nguyên Soái"));
        assertTrue(CardTest.fits(((LayoutGroup) rows.childAt(1)).findChild(30031)));     // the post, whole
        Play.tapAt(rows.childAt(1));
        NationTest.choose(13, 2, "Kích khỏi quốc gia");
        Play.tap(14, 2);
        assertEquals("Mi đã thành công kích người chơi MộDung khỏi quốc gia!", NationTest.message());
        Play.key(-7);
        Play.tap(74, 7719);
        Play.tap(74, 7718);
        // With him expelled, row 1 shows no text, and the king is left alone in row 0.
        Play.waitFor("one member", () -> NationTest.texts(rows.childAt(1)).isEmpty());
        NationTest.assertShows(rows.childAt(0), "vuanho");
        // MộDung, a friend now, invited back from the friends window's player menu (15010)
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11219));
        Play.tap(60, 6005);
        Play.submit("Thêm bạn", "MộDung");
        // This waits for the message that adding a friend brings, and -7 then closes it.
        Play.window(7);
        Play.key(-7);
        // The friend is listed only after the reply, and he must be the only name.
        Play.waitFor("the friend", () -> SocialTest.names().equals("MộDung"));
        Play.tapAt(Play.window(60).getInputCell(6001).childAt(0));
        SocialTest.menu("Mời vào nước");
        Screen.closeAll();
        NationTest.openNation();
        Play.tap(79, 11214);
        Play.tap(74, 7405);
        GridList again = Play.window(74).getInputCell(7702);
        // Once the invitation is accepted he is a member again, listed second.
        Play.waitFor("two members", () -> NationTest.texts(again.childAt(1)).contains("MộDung"));
    }
}
