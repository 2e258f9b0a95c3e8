package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts d.com.hz.GameMIDlet in MicroEmulator without a window, with the properties of game3.jad,
 * and waits for the game loop to reach the title state with the title window open.
 */
public class StartTest {

    @Test
    public void gameLoopReachesTheTitleWindow() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game3.jad",
                "d.com.hz.GameMIDlet"});
        // 30 s deadline, polled every 100 ms. The loop stops as soon as window 212 is found while
        // the state is 5.
        long end = System.currentTimeMillis() + 30000;
        Screen title = null;
        while (System.currentTimeMillis() < end && title == null) {
            Thread.sleep(100);
            if (GameCanvas.state == 5) {
                title = Screen.findWindow(212);
            }
        }
        // The server setting points at this machine; nothing connects before the login.
        SaveData.data = "127.0.0.1";
        // If the deadline passed, these asserts tell which of the state, the window or its layout
        // was not reached.
        assertEquals(5, GameCanvas.state);
        assertNotNull("title window 212 is open", title);
        assertNotNull("title window 212 has its layout", title.getLayout());
    }
}
