package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The login over the HTTP tunnel, with the stand-in's socket port closed. */
public class TunnelTest {

    @Test
    public void theHttpTunnelCarriesTheSameLogin() throws Exception {
        Play.start(false);
        Play.enterServer("duongqua");
        Play.waitFor("the character list", () -> GameCanvas.state == 6);
        // With no socket session after the login, the character list came over the tunnel.
        assertEquals("over the tunnel", null, PacketFactory.activeSession);
    }
}
