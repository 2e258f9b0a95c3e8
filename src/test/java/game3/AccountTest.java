package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account jobs from the title window, against the stand-in server. */
public class AccountTest {

    @Test
    public void registerThenLogInSeesTheServerList() throws Exception {
        Play.start();
        Play.tap(212, 10005);
        Play.tap(213, 11239);
        Play.submit("Đăng kí", "phongvan", "matma123");
        Screen list = Play.window(214);
        assertEquals(1, ServerInfo.cache.size());
        assertNotNull("the group's servers are listed", list.getInputCell(21402).childAt(1));
    }
}
