package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Joining a nation from the list of nations and its details, which the king answers at once;
 * asking again is refused by the client; leaving from the nation window.
 */
public class NationJoinTest {

    @Test
    public void joinFromTheListThenLeave() throws Exception {
        Play.start();
        Play.enterWorld("danthuong");
        // the list of nations of the panel of a player without a nation
        Play.tapAt(((LayoutGroup) NationTest.openNation().findWidget(7438)).findByKind(11283));
        // The list comes from the server, so the test waits until the top window holds it rather
        // than reading it at once.
        Play.waitFor("the list of nations", () -> Screen.topWindow().getInputCell(8009) != null);
        GridList nations = Play.window(79).getInputCell(8009);
        NationTest.assertShows(nations.childAt(0), "NamViệt");
        Play.tapAt(((LayoutGroup) nations.childAt(0)).findByKind(8006));
        TextWidget name = (TextWidget) Play.window(74).findWidget(7408);
        assertEquals("NamViệt", name.getText());
        Play.tap(74, 7431);
        // The king answers the request at once, so the join completes with no further step; a
        // nation id above zero means the player has joined.
        Play.waitFor("the king's yes", () -> ActionDispatcher2.player.getNationId() > 0);
        assertEquals("NamViệt", ActionDispatcher2.player.getNationName());
        // A member who joins holds grade 7, while a creator holds grade 1 (see NationTest).
        assertEquals(7, ActionDispatcher2.player.getGrade());
        Play.key(-7);
        // The second request is refused on the client, so the message can be read without waiting
        // for a reply.
        Play.tap(74, 7431);
        assertEquals("Mi đã là thành viên của quốc gia này!", NationTest.message());
        Play.key(-7);
        Screen.closeAll();
        NationTest.openNation();
        Play.tap(79, 11018);
        Play.tap(14, 2);
        // The nation id drops below zero once he has left; -1 means no nation.
        Play.waitFor("leaving", () -> ActionDispatcher2.player.getNationId() < 0);
        assertTrue(NationTest.message().contains("NamViệt"));
    }
}
