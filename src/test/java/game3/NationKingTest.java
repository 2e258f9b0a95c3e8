package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The king's page (tab 7407 of window 74): a tax out of range refused, then set; the nation open
 * to allies; a decree used (more prosperity), which then recovers; decree 3's exchange. The missions
 * (tab 7406): the palace's published, one delegated to the king (window 98), then shown on the
 * envoy's board of today's missions (service 10003).
 */
public class NationKingTest {

    @Test
    public void kingsPageAndMissions() throws Exception {
        Play.start();
        Play.enterWorld("vualacviet");
        // the nation's missions are the elder's tasks, which talking to him makes known
        Play.talkTo("Trưởng Lão");
        Play.key(-7);
        NationTest.openNation();
        Play.tap(79, 7446);
        Play.submit("Tạo quốc gia ", "lacviet");
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
        Play.tap(79, 11214);
        Play.tap(74, 7407);
        Nation nation = Play.window(74).getWindowData().getCacheStore();
        GridList decrees = Play.window(74).getInputCell(7907);
        Play.waitFor("the decrees", () -> decrees.childCount() == 10);
        Play.tap(74, 7905);
        Play.submit("Sửa thuế suất", "150");
        assertEquals("Thuế suất quốc gia phải trong khoảng 0-100!", NationTest.message());
        Play.key(-7);
        Play.tap(74, 7905);
        Play.submit("Sửa thuế suất", "25");
        Play.waitFor("the tax", () -> nation.capital == 25);
        Play.tap(74, 7903);
        Play.waitFor("open to allies", () -> nation.allied);
        // decree 2: more prosperity, then the decree recovers
        Play.tapAt(((LayoutGroup) decrees.childAt(1)).findByKind(7910));
        Play.tap(14, 2);
        assertEquals("Dùng Chỉ Lệnh Thư thành công!", NationTest.message());
        Play.key(-7);
        assertEquals(209, nation.prestige);
        NationTest.assertShows(decrees.childAt(1), "Đang hồi");
        // decree 3: 100 wood for 80 stone (window 103, its tables from 15038)
        Play.tapAt(((LayoutGroup) decrees.childAt(2)).findByKind(7910));
        Play.tap(103, 10303);
        Play.tap(103, 10306);
        assertEquals("Chúc mừng mi đổi tư nguyên thành công!", NationTest.message());
        assertEquals(2080, nation.stone);
        MailTest.back(74);
        // the palace's two missions published (window 97), the first delegated to the king
        Play.tap(74, 7406);
        GridList buildings = Play.window(74).getInputCell(10504);
        Play.waitFor("the buildings with missions", () -> buildings.childCount() == 2);
        Play.tapAt(((LayoutGroup) buildings.childAt(0)).findByKind(10508));
        GridList missions = Play.window(97).getInputCell(9701);
        NationTest.assertShows(missions.childAt(0), "Thăm Thanh Thủy Thôn(1)");
        Play.tapAt(((LayoutGroup) missions.childAt(0)).findByKind(9715));
        Play.tapAt(((LayoutGroup) missions.childAt(1)).findByKind(9715));
        Play.tap(97, 9709);
        assertEquals("Thao tác nhiệm vụ thành công", NationTest.message());
        MailTest.back(74);
        Play.tap(74, 10503);
        Play.tapAt(((LayoutGroup) Play.window(97).getInputCell(9701).childAt(0)).findByKind(9716));
        GridList members = Play.window(98).getInputCell(9805);
        Play.tapAt(((LayoutGroup) members.childAt(0)).findChild(9807));
        Play.waitFor("the king picked", () -> NationTest.texts(members.childAt(0)).contains("√"));
        Play.tap(98, 9802);
        assertEquals("Nhiệm vụ ủy thác thành công!", NationTest.message());
        Screen.closeAll();
        Play.tapAt(Play.talkTo("Sứ Giả Quốc Gia").getInputCell(6).childAt(0));
        GridList board = Play.window(76).getInputCell(7602);
        NationTest.assertShows(board.childAt(1), "Da thú cho Trưởng Lão(2)");
        NationTest.assertShows(board.childAt(3), "Thăm Thanh Thủy Thôn(1)");
    }
}
