package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The waypoint map from the HUD's "Bản đồ": its points (10521), the routes of the one chosen
 * with the keypad (10522), and travelling by one after its confirmation (10523).
 */
public class WaypointTest {

    @Test
    public void travelByARouteOfTheWaypointMap() throws Exception {
        Play.start();
        Play.enterWorld("dulich");
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11281));
        // The map opens only after the state changes, so it is waited for.
        Play.waitFor("the waypoint map", () -> GameCanvas.state == 60);
        // '5' picks the point nearest the middle, a second '5' asks for its routes
        Play.key(53);
        // The first '5' picks the point and the second asks for its routes.
        Play.key(53);
        Screen routes = Play.window(109);
        assertEquals("Thanh Thủy Thôn", ((TextWidget) routes.findWidget(10906)).getText());
        GridList list = routes.getInputCell(10902);
        assertEquals(2, list.childCount());
        assertEquals("Đầu làng", ((TextWidget) ((LayoutGroup) list.childAt(0)).findByKind(10905)).getText());
        // Row 1 is the second route; row 0 is "Đầu làng".
        Play.tapAt(list.childAt(1));
        GridList confirm = Play.window(15).getInputCell(2);
        assertEquals("Vào", ((TextWidget) confirm.childAt(1)).getText());
        Play.tapAt(confirm.childAt(1));
        // The route ends in scene 2 at cell (11, 4).
        Play.waitFor("the village", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 2);
        assertEquals("Thanh Thủy Thôn", ActionDispatcher2.currentDialog.name);
        assertEquals(11, ActionDispatcher2.player.getCellX());
        assertEquals(4, ActionDispatcher2.player.getCellY());
    }
}
