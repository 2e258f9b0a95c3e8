package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static game3.SocialTest.menu;
import static game3.SocialTest.row;
import static game3.SocialTest.tab;

import org.junit.Test;

/**
 * Master and apprentice (Sư Gia's board 208, "Bái sư", the "Sư đồ" tab, "Hủy sư đồ") and
 * marriage at Nguyệt Lão (proposing to the team's other member, the spouse's teleport, divorce).
 */
public class MasterTest {

    /** The NPC's service of that name, from his talk window. */
    static void service(String npc, String name) throws Exception {
        // The row is found by its text, not its position, so the order of the NPC's services does
        // not matter.
        Play.tapAt(Play.row(Play.talkTo(npc).getInputCell(6), -1, name));
    }

    /** The names of the board's rows that hold a master. */
    static String board() {
        // The names come comma-joined in board order, so an equals check fixes both the order and
        // the count.
        return SocialTest.names(Screen.findWindow(208).getInputCell(20809));
    }

    static void friends() throws Exception {
        // With a window still open, the HUD tap would land on that window instead of the map.
        Play.waitFor("the map", () -> !Screen.hasWindow());
        Play.hud(11219);
        Play.window(60);
    }

    @Test
    public void aMasterFromTheBoardAndTheBondBroken() throws Exception {
        Play.inWorld("dede");
        service("Sư Gia", "Bảng Sư Đồ");
        Play.window(208);
        // The board first lists only masters online; "Tất cả" below widens it to all.
        Play.waitFor("the masters online", () -> board().equals("MộDung"));
        Play.tap(208, 20804);
        LoginRewardTest.pick(Play.window(16), "Tất cả");
        Play.waitFor("all the masters", () -> board().equals("MộDung,VươngNgữYên"));
        Play.tapAt(row(Play.window(208), 20809, "VươngNgữYên"));
        menu("Bái sư");
        assertEquals("Thành công gửi yêu cầu bái sư, hãy chờ đợi!", Play.message());
        Play.key(-7);
        // one master only
        Play.tapAt(row(Play.window(208), 20809, "MộDung"));
        menu("Bái sư");
        // The pending request to VươngNgữYên already counts as having a master.
        assertEquals("Mi đã có sư phụ!", Play.message());
        Play.key(-7);
        Play.key(-7);
        // the bond on the friends' "Sư đồ" tab, the master's row of type 3; broken from his menu
        friends();
        tab(Play.window(60), 240, 2);
        Play.waitFor("the master", () -> SocialTest.names().equals("VươngNgữYên"));
        Widget master = row(Play.window(60), 6001, "VươngNgữYên");
        // Type 3 marks the row of the player's master.
        assertEquals(3, ((MapObject) master.getValue()).getType());
        Play.tapAt(master);
        menu("Hủy sư đồ");
        Play.tap(14, 2);
        assertEquals("Hủy sư đồ thành công", Play.message());
        Play.key(-7);
        Play.waitFor("no bond", () -> SocialTest.names().equals(""));
        // above level 40 (the test's own call on the stand-in, as fights would give) no "Bái sư"
        Play.setLevel("dede", 41);
        Screen.closeAll();
        Play.leaveWorld("Nhân vật");
        Play.enterAgain();
        // The board must not be opened before the client holds level 41, or its menu would be
        // built for the old level.
        Play.waitFor("level 41", () -> ActionDispatcher2.player.getLevel() == 41);
        service("Sư Gia", "Bảng Sư Đồ");
        Play.waitFor("a master", () -> board().contains("MộDung"));
        Play.tapAt(row(Play.window(208), 20809, "MộDung"));
        // Window 13 is the row's menu. Only the absence of "Bái sư" is checked, not the other
        // entries.
        GridList rows = Play.window(13).getInputCell(2);
        for (int i = 0; i < rows.childCount(); i++) {
            assertFalse("Bái sư".equals(((TextWidget) rows.childAt(i)).getText()));
        }
    }

    @Test
    public void marriedDivorcedAndTheSpouseReached() throws Exception {
        Play.inWorld("dede");
        Player4 me = ActionDispatcher2.player;
        // The refused divorce shows the player starts unmarried.
        service("Nguyệt Lão", "Ly hôn");
        assertEquals("Mi chưa kết hôn!", Play.message());
        Play.key(-7);
        // ĐoànDự in the player's team of two, then the proposal he says yes to
        Play.tapAt(row(TeamTest.nearby(0), 7302, "ĐoànDự"));
        menu("Mời tổ đội");
        // Marriage is offered only once the team of two has formed.
        Play.waitFor("a team of two", me::isAvailableForMarriage);
        Play.key(-7);
        service("Nguyệt Lão", "Kết hôn");
        LoginRewardTest.pick(Play.window(15), "Yêu cầu kết hôn ");
        Play.tap(14, 2);
        // The reply's text is not checked; the spouse record below is.
        Play.message();
        Play.key(-7);
        // 900002 is ĐoànDự's id, the same one MercenaryTest looks up by session. A marriageId of
        // −1 means no spouse.
        Play.waitFor("the spouse in the record", () -> me.marriageId == 900002 && "ĐoànDự".equals(me.spouseName));
        // he is a friend too: his row says so, and "Dịch chuyển" takes the spouse's way
        friends();
        Play.tap(60, 6005);
        // ĐoànDự is added as a friend so his row appears on window 60.
        Play.submit("Thêm bạn", "ĐoànDự");
        Play.window(7);
        Play.key(-7);
        Play.waitFor("the spouse's row", () -> SocialTest.names().contains("ĐoànDự"));
        Widget spouse = row(Play.window(60), 6001, "ĐoànDự");
        assertTrue(((Player2) spouse.getValue()).describeFull(true).contains(" Bạn đời"));
        Play.tapAt(spouse);
        menu("Dịch chuyển");
        // Cell (12, 11) is where the teleport puts the player beside the spouse.
        Play.waitFor("beside the spouse", () -> me.getCellX() == 12 && me.getCellY() == 11);
        Play.key(-7);
        service("Nguyệt Lão", "Ly hôn");
        Play.tap(14, 2);
        assertEquals("Ly hôn thành công!", Play.message());
        Play.waitFor("no spouse", () -> me.marriageId == -1);
    }
}
