package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Entering the world: the map is loaded and the player stands where the stand-in put him. */
public class WorldTest {

    @Test
    public void enterTheWorldAtTheGivenPosition() throws Exception {
        Play.start();
        Play.enterWorld("kieuphong");
        Player4 player = ActionDispatcher2.player;
        assertEquals("kieuphong", player.getName());
        assertEquals(9, player.getCellX());
        assertEquals(8, player.getCellY());
        assertNotNull(player.getSprite());
        assertEquals("Phong Vân Trấn", ActionDispatcher2.currentDialog.name);
        // The name and a width of 20 come from the loaded map.
        assertEquals(20, ActionDispatcher2.currentDialog.width);
    }
}
