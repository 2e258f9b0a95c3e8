package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The players around: the list 73 from the HUD, a player's menu 13 and his details (Xem, window
 * 3) and his achievements ("Xem thành tựu", 11050, window 206, and "So sánh": those the player
 * has not met), a traveller who comes (push
 * 10501) and goes again (10502), and in the empty village the game's own refusal.
 */
public class NearbyTest {

    /** "Menu", "Xung quanh": the list opens over the menu, which "Đóng" closes after it. */
    static Screen nearby() throws InterruptedException {
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        // The list opens on top of the menu, so the top window is the list.
        return Screen.topWindow();
    }

    /**
     * -7 closes the list first, then Đóng closes the menu under it.
     */
    static void close() throws InterruptedException {
        Play.key(-7);
        Play.tapAt(PathController.level.findWidget(8));
    }

    static String name(Screen near, int row) {
        return ((TextWidget) ((LayoutGroup) near.getInputCell(7302).childAt(row)).findChild(7303)).getText();
    }

    static String achievement(GridList rows, int row) {
        return ((TextWidget) ((LayoutGroup) rows.childAt(row)).findByKind(20608)).getText();
    }

    @Test
    public void thePlayersAroundComeAndGo() throws Exception {
        Play.start();
        Play.enterWorld("laygieng");
        Screen near = nearby();
        // The top window is the list 73.
        assertEquals(73, near.getChildCount());
        String names = name(near, 0) + name(near, 1);
        assertTrue(names, names.contains("MộDung(") && names.contains("ĐoànDự("));
        // Only two players are around, so the third row is empty.
        assertEquals("", name(near, 2));
        // the keypad: '8' to the second row, '5' opens that player's menu
        Play.key(56);
        Play.key(53);
        Screen menu = Play.window(13);
        // A list row holds the name followed by "(".
        assertTrue(name(near, 1).startsWith(((TextWidget) menu.findWidget(3)).getText() + "("));
        // Row 7 offers "Thêm bạn", so he is not yet a friend.
        assertEquals("Thêm bạn", ((TextWidget) menu.getInputCell(2).childAt(7)).getText());
        // "Xem": his details (13532) in the panel 3
        String who = ((TextWidget) menu.findWidget(3)).getText();
        Play.tapAt(Play.row(menu.getInputCell(2), -1, "Xem"));
        Screen panel = Play.window(3);
        Player4 shown = panel.getWindowData().getDataSource();
        // on its default page, as the own panel opens, without tapping "Thuộc tính"
        assertTrue(panel.getLayout().indexOf(panel.findWidget(3)) >= 0);
        assertEquals(who, shown.getName());
        // Stat 106 is the level his details carry: 30 for MộDung and 24 for the other.
        assertEquals(who.equals("MộDung") ? 30 : 24, shown.getStat(106));
        // the list shows the level the details carry
        assertTrue(name(near, 1), name(near, 1).startsWith(who + "("
                + ScreenUtil.fillPlaceholder(TextTables.getText(177), String.valueOf(shown.getStat(106)))));
        Play.key(-7);
        close();

        near = nearby();
        Play.tapAt(near.getInputCell(7302).childAt(0));
        String other = ((TextWidget) Play.window(13).findWidget(3)).getText();
        SocialTest.menu("Xem thành tựu");
        Screen his = Play.window(206);
        assertEquals("Thành tựu của " + other, ((TextWidget) his.findWidget(20601)).getText());
        GridList rows = his.getInputCell(20606);
        // The achievements load after the window opens, so the test polls row 1.
        Play.waitFor("his achievements", () -> "Lên cấp 3".equals(achievement(rows, 1)));
        assertEquals("Nhập giang hồ", achievement(rows, 0));
        Play.tap(206, 20603);
        Play.message();
        Play.key(-7);
        // After "So sánh" only those not met are left: "Lên cấp 3" moves to row 0 and row 1 is
        // empty.
        Play.waitFor("those not met", () -> "Lên cấp 3".equals(achievement(rows, 0)) && "".equals(achievement(rows, 1)));
        Play.key(-7);
        close();

        // The traveller is pushed as session 900003 some time after entering.
        Play.waitFor("the traveller", () -> ActionDispatcher2.getSession(900003) != null);
        near = nearby();
        // He adds a third row, so three names are read.
        names = name(near, 0) + name(near, 1) + name(near, 2);
        assertTrue(names, names.contains("Sạp HưTrúc"));  // he keeps a stall: its name shows
        close();
        // Once he has gone, his session is removed.
        Play.waitFor("the traveller gone", () -> ActionDispatcher2.getSession(900003) == null);


        Play.tapAt(Play.talkTo("Xa Phu").getInputCell(6).childAt(0));
        Play.waitFor("the village", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 2);
        nearby();
        // In the empty village no list opens, only this message.
        assertEquals("Xung quanh không có người chơi khác!", Play.message());
        close();
    }
}
