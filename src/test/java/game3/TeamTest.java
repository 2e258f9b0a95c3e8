package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static game3.SocialTest.menu;
import static game3.SocialTest.row;
import static game3.SocialTest.tab;

import org.junit.Test;

/**
 * Teams, from the nearby window 73 and its "Đội" tab: inviting, kicking, handing over the lead,
 * leaving, and an invitation accepted from the notifications.
 */
public class TeamTest {

    /** The nearby window from the HUD's menu, on the given tab (0 "Quanh", 1 "Đội"). */
    static Screen nearby(int tab) throws InterruptedException {
        // Waits for no window, so the HUD taps below land on the map's widgets.
        Play.waitFor("the map", () -> Screen.topWindow() == null);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        Screen nearby = Play.window(73);
        // Tab 0 is the one the window opens on, so no tap is needed.
        if (tab > 0) {
            tab(nearby, 240, tab);
        }
        return nearby;
    }

    /** The button of the team row of that player (0 hand over, 1 kick, 2 details). */
    static Widget button(String name, int which) throws InterruptedException {
        Widget row = row(nearby(1), 7302, name);
        // The row's child 30008 holds the buttons by index: 0 hand over, 1 kick, 2 details.
        return ((LayoutGroup) ((LayoutGroup) row).findChild(30008)).childAt(which);
    }

    static MapObject other(int id) {
        return ActionDispatcher2.getSession(id);
    }

    @Test
    public void teamInviteKickHandOverLeaveAndAccept() throws Exception {
        Play.start();
        Play.enterWorld("quachtinh");
        Player4 me = ActionDispatcher2.player;
        // both invited, both say yes: the player leads a team of three
        for (String who : new String[] {"MộDung", "ĐoànDự"}) {
            Play.tapAt(row(nearby(0), 7302, who));
            menu("Mời tổ đội");
            Play.waitFor(who + " in the team", () -> me.getTeam() != null
                    && me.getTeam().contains(row(Screen.findWindow(73), 7302, who).getValue()));
            Play.key(-7);
        }
        assertTrue(me.isTeamCaptain());
        // the HUD's team cell 938 "Đội" shows while the player is in a team, leader or member
        Widget cell = PathController.level.findWidget(938);
        Play.waitFor("the team cell", cell::isFocusable);
        // The leader's object id is the member's container id.
        assertEquals(me.getObjectId(), other(900001).getContainerId());
        // with ĐoànDự's row highlighted, "Chi Tiết" in MộDung's row opens MộDung's details
        Widget details = button("MộDung", 2);
        // Tapping a button in MộDung's row leaves ĐoànDự's row selected, and the details still
        // open for MộDung.
        assertEquals("ĐoànDự", ((MapObject) Screen.findWindow(73).getInputCell(7302).selected.getValue()).getName());
        Play.tapAt(details);
        assertTrue(((TextWidget) Play.window(3).findWidget(1)).getText().startsWith("MộDung "));
        Play.key(-7);
        Play.key(-7);
        // ĐoànDự's details ("Chi Tiết": his copy takes his place), then kicked, invited again,
        // and the lead handed over to him in a team of three
        Play.tapAt(button("ĐoànDự", 2));
        Play.window(3);
        Play.key(-7);
        Play.key(-7);
        LayoutGroup row = (LayoutGroup) row(nearby(1), 7302, "ĐoànDự");
        assertEquals("Đội viên", ((TextWidget) row.findChild(30005)).getText());
        Play.tapAt(((LayoutGroup) row.findChild(30008)).childAt(1));
        Play.window(7);
        Play.key(-7);
        // A container id of zero or below means ĐoànDự is out of the team.
        Play.waitFor("ĐoànDự out", () -> other(900002).getContainerId() <= 0);
        Play.key(-7);
        Play.tapAt(row(nearby(0), 7302, "ĐoànDự"));
        menu("Mời tổ đội");
        Play.waitFor("ĐoànDự back", () -> other(900002).getContainerId() == me.getObjectId());
        Play.key(-7);
        Play.tapAt(button("ĐoànDự", 0));
        // After the hand-over the player's container id becomes ĐoànDự's, and ĐoànDự is captain.
        Play.waitFor("ĐoànDự the leader", () -> me.getContainerId() == 900002 && other(900002).isTeamCaptain());
        Play.key(-7);
        // the player leaves ĐoànDự's team
        Screen team = nearby(1);
        assertEquals("Rời đội", ((TextWidget) team.findWidget(7301)).getText());
        Play.tap(73, 7301);
        Play.window(7);
        Play.key(-7);
        Play.waitFor("out of the team", () -> !me.isActiveInContainer());
        Play.waitFor("no team cell", () -> !cell.isFocusable());
        Play.key(-7);
        // MộDung stays in ĐoànDự's team, which the scene's links carry after "Thoát lag"
        MapObject old = other(900001);
        Play.leaveWorld("Thoát lag");
        Play.waitFor("ĐoànDự's team in the new scene", () -> other(900001) != old
                && other(900001).getContainerId() == 900002);
        // asked to let the player in, ĐoànDự invites him; the prompt, closed, waits in the
        // notifications, where its row opens it again; accepted, the player is in his team
        Play.tapAt(row(nearby(0), 7302, "ĐoànDự"));
        menu("Xin vào đội");
        // The prompt is closed without an answer, so it stays in the notifications.
        Play.window(14);
        Play.key(-7);
        Play.key(-7);
        Play.waitFor("the map", () -> Screen.topWindow() == null);
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11200));
        GridList notes = Play.window(104).getInputCell(10401);
        // Exactly one notification, the prompt. Accepting it removes its row, leaving 0.
        assertEquals(1, notes.childCount());
        Play.tapAt(notes.childAt(0));
        Play.tap(14, 2);
        Play.waitFor("in ĐoànDự's team", () -> me.getContainerId() == 900002 && me.isNested());
        assertEquals(0, notes.childCount());
        Play.waitFor("the team cell of a member", cell::isFocusable);
    }
}
