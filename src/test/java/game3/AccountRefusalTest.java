package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** What the account jobs refuse: a name already taken, a wrong password, a server under maintenance. */
public class AccountRefusalTest {

    @Test
    public void takenNameWrongPasswordAndMaintenanceAreRefused() throws Exception {
        Play.start();
        Play.tap(212, 10005);
        Play.tap(213, 11239);
        Play.submit("Đăng kí", "tieuphong", "matma123");
        Screen list = Play.window(214);
        // the server under maintenance is refused and the list stays
        Play.tapAt(list.getInputCell(21402).childAt(1));
        Play.window(7);
        // After the refusal the client sits in state 8 and the server list window stays open.
        assertEquals(8, GameCanvas.state);
        Play.key(-7);
        // back to the title, which now holds the saved account; the same name again is refused
        Play.key(-7);
        Play.tap(215, 10005);
        Play.tap(213, 11239);
        Play.submit("Đăng kí", "tieuphong", "khac1234");
        Play.window(7);
        // a wrong password is refused too, before any server list
        Play.key(-7);
        Play.tap(213, 11238);
        Play.submit("Đăng nhập", "tieuphong", "sai12345");
        Play.window(7);
        // A wrong password leaves the client in state 5, and window 214 never opens.
        assertEquals(5, GameCanvas.state);
        assertNull(Screen.findWindow(214));
    }
}
