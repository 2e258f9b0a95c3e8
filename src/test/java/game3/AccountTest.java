package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The account jobs from the title window, against the stand-in server. */
public class AccountTest {

    @Test
    public void registerLogInAndChooseAServer() throws Exception {
        Play.start();
        Play.enterServer("phongvan");
        // the chosen server lists the account's characters (none yet)
        Play.waitFor("the character list", () -> GameCanvas.state == 6);
        // The server picked during entry is kept as sub id 1 once the character list arrives.
        assertEquals(1, ServerInfo.selectedSubId);
    }
}
