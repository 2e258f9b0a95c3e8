package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The account jobs from the title window, against the stand-in server. */
public class AccountTest {

    @Test
    public void registerLogInAndChooseAServer() throws Exception {
        Play.start();
        Play.enterServer("phongvan");
        Play.waitFor("the chosen server", () -> ServerInfo.selectedSubId == 1);
        assertEquals("the server list of the reply", 2,
                ((ServerInfo) ServerInfo.cache.elementAt(0)).getChildren().size());
    }
}
