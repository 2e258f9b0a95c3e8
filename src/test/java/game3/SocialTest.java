package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Friends and teams, from the HUD's menus, the nearby window and the player menu. */
public class SocialTest {

    /** The rows' names of the friends list now shown. */
    static String names() {
        Screen top = Screen.topWindow();
        // Returns "" while no window is open or the top window has another child count, so a
        // waitFor on names() keeps polling while a dialog covers the list. An empty list yields
        // the same "".
        if (top == null || top.getChildCount() != 60) {
            return "";
        }
        return names(top.getInputCell(6001));
    }

    /** The names of a list's rows that hold a player. */
    static String names(GridList rows) {
        StringBuffer out = new StringBuffer();
        // Rows whose value is null hold no player and are skipped. Names are joined by commas with
        // none leading, e.g. "VươngNgữYên,MộDung".
        for (int i = 0; i < rows.childCount(); i++) {
            MapObject who = (MapObject) rows.childAt(i).getValue();
            if (who != null) {
                out.append(out.length() > 0 ? "," : "").append(who.getName());
            }
        }
        return out.toString();
    }

    /**
     * Taps child index of the input cell list on screen. The index is not range-checked.
     */
    static void tab(Screen screen, int list, int index) throws InterruptedException {
        Play.tapAt(screen.getInputCell(list).childAt(index));
    }

    /**
     * Taps the row of the player menu 13 that reads the given text; a row below the menu's six
     * is first brought into view by the keypad's '8'.
     */
    static void menu(String row) throws InterruptedException {
        GridList rows = Play.window(13).getInputCell(2);
        for (int i = 0; i < rows.childCount(); i++) {
            if (row.equals(((TextWidget) rows.childAt(i)).getText())) {
                // The count of '8' presses is capped at the row count, so the loop ends even if
                // the row never becomes active; the tap below is made either way.
                for (int k = 0; k < rows.childCount() && rows.childAt(i).isInactive(); k++) {
                    Play.key('8');
                }
                Play.tapAt(rows.childAt(i));
                return;
            }
        }
        // Only an exact, case-sensitive text match counts; a menu without the row fails the test
        // here.
        throw new AssertionError("the menu has no row " + row);
    }

    @Test
    public void friendsHiddenAndRemoved() throws Exception {
        Play.start();
        Play.enterWorld("hoangdung");
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11219));
        Screen roster = Play.window(60);
        assertEquals("Bạn", ((TextWidget) roster.getInputCell(240).selected).getText());
        // a name no one has is refused with the stand-in's reason, and the list stays empty
        Play.tap(60, 6005);
        Play.submit("Thêm bạn", "KhongCo");
        assertEquals("Lỗi", ((TextWidget) Play.window(7).findWidget(1)).getText());
        Play.key(-7);
        assertEquals("", names());
        Play.tap(60, 6005);
        Play.submit("Thêm bạn", "VươngNgữYên");
        Play.window(7);
        Play.key(-7);
        Play.waitFor("the new friend", () -> SocialTest.names().equals("VươngNgữYên"));
        // his row (offline): the name, level and state whole
        Widget friend = ((LayoutGroup) Play.window(60).getInputCell(6001).childAt(0)).findChild(6006);
        assertEquals("VươngNgữYên(Lv 12 Offline)", ((TextWidget) friend).getText());
        assertTrue(CardTest.fits(friend));
        // the list closed: a key pressed while the form still handles its submit is dropped
        // (GameCanvas: resetKeyState), so it is pressed again until the map shows
        for (int i = 0; i < 5 && Screen.topWindow() != null; i++) {
            Play.key(-7);
            Thread.sleep(1000);
        }
        // MộDung, from the nearby window's row and its player menu
        Play.waitFor("the map", () -> Screen.topWindow() == null);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        for (String who : new String[] {"MộDung", "ĐoànDự"}) {
            Play.tapAt(row(Play.window(73), 7302, who));
            menu("Thêm bạn");
            Play.window(7);
            Play.key(-7);
        }
        Play.window(73);
        Play.key(-7);
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11219));
        // two a page: the second page holds the third friend, and there is no third page
        Play.waitFor("two friends", () -> SocialTest.names().equals("VươngNgữYên,MộDung"));
        Play.tap(60, 903);
        Play.waitFor("the second page", () -> SocialTest.names().equals("ĐoànDự"));
        // Tapping 903 on the last page opens window 7 instead of a third page, and the list keeps
        // showing ĐoànDự.
        Play.tap(60, 903);
        Play.window(7);
        Play.key(-7);
        // ĐoànDự hidden: off the friends, on the "Ẩn" tab, then shown again
        Play.tapAt(row(Play.window(60), 6001, "ĐoànDự"));
        menu("Ẩn");
        Play.window(7);
        Play.key(-7);
        // the row is hidden at once; the "Ẩn" tab, chosen from the second page, opens at its first
        Play.waitFor("the row hidden", () -> SocialTest.names().equals(""));
        // Tab 1 opens at its first page even though the friends tab was on its second; the wait
        // expects only ĐoànDự.
        tab(Play.window(60), 240, 1);
        Play.waitFor("the hidden", () -> SocialTest.names().equals("ĐoànDự"));
        Play.tapAt(row(Play.window(60), 6001, "ĐoànDự"));
        menu("Hủy ẩn");
        Play.window(7);
        Play.key(-7);
        Play.waitFor("no one hidden", () -> SocialTest.names().equals(""));
        // MộDung removed from the friends
        tab(Play.window(60), 240, 0);
        Play.waitFor("the friends", () -> SocialTest.names().equals("VươngNgữYên,MộDung"));
        // a note on MộDung: an empty one where there is none is refused; his row shows it
        Play.tapAt(row(Play.window(60), 6001, "MộDung"));
        menu("sửa ghi chú");
        // An empty note where none exists is refused with the message checked below, and nothing
        // is stored.
        Play.submit("ghi chú bạn bè", "");
        assertEquals("Chưa thêm ghi chú với người chơi này!", Play.message());
        Play.key(-7);
        Play.tapAt(row(Play.window(60), 6001, "MộDung"));
        menu("sửa ghi chú");
        Play.submit("ghi chú bạn bè", "Sư huynh");
        assertEquals("sửa ghi chú thành công", Play.message());
        Play.key(-7);
        // The row is looked up again on every poll, so the check reads the row the list shows at
        // that moment. describeFull must start with the note followed by "(".
        Play.waitFor("the note", () -> ((Player2) row(Screen.findWindow(60), 6001, "MộDung").getValue())
                .describeFull(true).startsWith("Sư huynh("));
        // going to a friend: VươngNgữYên is offline; MộDung's cell
        Play.tapAt(row(Play.window(60), 6001, "VươngNgữYên"));
        menu("Dịch chuyển");
        assertEquals("Đối phương không online!", Play.message());
        Play.key(-7);
        // in a team with MộDung: the team stays on the nearby window's "Đội" tab after the teleport
        Play.key(-7);
        Play.tapAt(row(TeamTest.nearby(0), 7302, "MộDung"));
        menu("Mời tổ đội");
        Player4 me = ActionDispatcher2.player;
        Play.waitFor("MộDung in the team", () -> me.getTeam() != null);
        Play.key(-7);
        Play.waitFor("the map", () -> Screen.topWindow() == null);
        ChatTest.functions(11219);
        Play.tapAt(row(Play.window(60), 6001, "MộDung"));
        menu("Dịch chuyển");
        Play.waitFor("beside MộDung", () -> me.getCellX() == 6 && me.getCellY() == 7);
        Play.window(7);
        Play.key(-7);
        row(TeamTest.nearby(1), 7302, "MộDung");
        Play.key(-7);
        // a member (MộDung leads): after going to him again the team is still there, and left
        Play.tapAt(TeamTest.button("MộDung", 0));
        Play.waitFor("MộDung the leader", () -> me.getContainerId() == 900001);
        Play.key(-7);
        Play.waitFor("the map", () -> Screen.topWindow() == null);
        ChatTest.functions(11219);
        Play.tapAt(row(Play.window(60), 6001, "MộDung"));
        menu("Dịch chuyển");
        Play.window(7);
        Play.key(-7);
        row(TeamTest.nearby(1), 7302, "MộDung");
        Play.tap(73, 7301);
        Play.window(7);
        Play.key(-7);
        Play.waitFor("out of the team", () -> !me.isActiveInContainer());
        Play.key(-7);
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11219));
        Play.waitFor("the friends", () -> SocialTest.names().equals("VươngNgữYên,MộDung"));
        Play.tapAt(row(Play.window(60), 6001, "MộDung"));
        menu("Xóa bạn");
        Play.window(7);
        Play.key(-7);
        Play.waitFor("one friend", () -> SocialTest.names().equals("VươngNgữYên"));
    }

    /** The row of the list whose player has the given name. */
    static Widget row(Screen screen, int list, String name) {
        GridList rows = screen.getInputCell(list);
        for (int i = 0; i < rows.childCount(); i++) {
            MapObject who = (MapObject) rows.childAt(i).getValue();
            if (who != null && name.equals(who.getName())) {
                return rows.childAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }
}
