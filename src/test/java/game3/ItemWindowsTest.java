package game3;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The item windows load from their packs whole, wherever a window lies in its pack. */
public class ItemWindowsTest {

    @Test
    public void everyItemWindowLoads() throws Exception {
        Play.start();
        // Each pair is a window and one widget it must hold. A missing widget means the layout was
        // not read whole.
        int[][] windows = {{2, 11316}, {4, 998}, {35, 5}, {46, 6}, {124, 12407}, {128, 12808}, {129, 12901},
                {201, 20105}};
        for (int[] w : windows) {
            Screen screen = Screen.createWindow(w[0]);
            assertNotNull("window " + w[0], screen.getLayout());
            assertNotNull("window " + w[0] + " widget " + w[1], screen.findWidget(w[1]));
        }
    }
}
