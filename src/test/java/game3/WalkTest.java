package game3;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import org.junit.Test;

/**
 * Walking the town: with the keypad (a step of a held key is a move action the player runs) and
 * by a tap on a spot (the path there); the cell reaches the stand-in, whose next reply puts the
 * player there, and the player the stand-in moves walks on the client.
 */
public class WalkTest {

    @Test
    public void walkWithTheKeypadAndByATap() throws Exception {
        Play.start();
        Play.enterWorld("buocdi");
        Player4 player = ActionDispatcher2.player;
        // 54 is the MIDP key code of '6', so holding it walks right.
        GameCanvas.instance.leyPressed(54);
        Play.waitFor("steps right along the road", () -> player.getCellX() >= 11);
        GameCanvas.instance.leyReleased(54);
        // The row is read only once the walk's effects have ended, and it stays 8.
        Play.waitFor("the walk's end", () -> player.hasNoEffects());
        assertEquals(8, player.getCellY());

        int x = player.getPixelX() + 12 + TileMap.drawOffsetX;
        // The tap lands 72 pixels below the player in screen coordinates (map pixels plus the draw
        // offset), and the walk ends on row 11.
        int y = player.getPixelY() + 12 + 72 + TileMap.drawOffsetY;
        GameCanvas.instance.pointerPressed(x, y);
        GameCanvas.instance.pointerReleased(x, y);
        Play.waitFor("the walk to the tapped cell", () -> player.getCellY() == 11 && PathController.steps.isEmpty());
        int cellX = player.getCellX();

        // the next position report (every 5 s), then "Làm mới" of the system menu: the
        // stand-in's player block puts him where he walked
        Thread.sleep(6000);
        // The old cache is kept to tell when "Làm mới" has replaced it.
        Hashtable units = ActionDispatcher2.cache;
        Play.leaveWorld("Làm mới");
        Play.waitFor("the refreshed scene", () -> ActionDispatcher2.cache != units);
        assertEquals(cellX, player.getCellX());
        assertEquals(11, player.getCellY());

        MapObject other = ActionDispatcher2.getSession(900001);
        Play.waitFor("MộDung pacing with the pings", () -> other.getCellY() == 5);
    }
}
