package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The national war: its envoy lets a player of a nation in (the board 130 from the reply) after
 * the king paid the stake NamViệt's war letter asks; he uses a stratagem (135), sees the board
 * 140 and the armies at an enemy tower (131), joins the army attacking a tower of the enemy, fights its guard when the fighting begins, and
 * the tower falls: the round's report shows the enemy's troop points at 0, the war ends and the
 * king punishes NamViệt.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the refusal without a nation comes first
public class WarTest {

    /** The node cell of the board (ids 1 to 12 for the nodes 0 to 11). */
    private static Widget node(int n) {
        // Node n is child n + 1; for example, node 9 is child 10.
        return GameCanvas.warData.screen.getInputCell(13001).findChild(n + 1);
    }

    /** The class's player, king of a nation of his own (made the first time). */
    private static void king() throws Exception {
        Play.inWorld("quocchien");
        // The nation is made only once; refusals sorts first and needs the player without one.
        if (ActionDispatcher2.player.getNationId() <= 0) {
            NationTest.openNation();
            Play.tap(79, 7446);
            // Labels such as this one end with a space and are matched exactly, as at 422, 437 and
            // 446.
            Play.submit("Tạo quốc gia ", "daiviet");
            Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
            Screen.closeAll();
        }
    }

    /** "Tham gia quốc chiến" at the envoy: the board from the reply. */
    private static void enter() throws Exception {
        Play.tapAt(Play.talkTo("Quốc Chiến Sứ").getInputCell(6).childAt(0));
        Play.waitFor("the war", () -> GameCanvas.state == 51 && GameCanvas.warData != null);
        Play.key(-7);                    // the victory conditions
    }

    /** The text of the message 7 on top (the round's report), or "". */
    private static String report() {
        Screen top = Screen.topWindow();
        try {
            // Returns "" instead of null so the waits can call contains at once. Seven children
            // mark the report.
            return top == null || top.getChildCount() != 7 ? "" : Play.text(top.findWidget(3));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The envoy's function in that row (2 the war letter, 3 punishing). */
    private static void envoy(int row) throws Exception {
        Screen.closeAll();
        Play.tapAt(Play.talkTo("Quốc Chiến Sứ").getInputCell(6).childAt(row));
    }

    @Test
    public void takeATower() throws Exception {
        king();
        // NamViệt's war letter: the king pays the stake
        envoy(2);
        assertTrue(Play.text(Play.window(15).findWidget(1)).startsWith("NamViệt (Cấp 1) tuyên chiến với mi"));
        NationTest.choose(15, 2, "Đồng ý chi tiền");
        assertEquals("Thành công đồng ý chi tiền quốc chiến", Play.message());
        Screen.closeAll();
        enter();
        Battle2 war = GameCanvas.warData;
        // The 12 slots match the node ids 1 to 12.
        assertEquals(12, war.slots.length);
        // Stratagems are used while the war is still preparing.
        assertTrue(war.isPreparing());
        // the stratagems (Quân quyền, Xem chiến đấu: 135), one used; the battlefield's board (140)
        Play.tapAt(war.screen.findWidget(30056));
        NationTest.choose(16, 2, "Xem chiến đấu");
        GridList stratagems = Play.window(135).getInputCell(13501);
        assertEquals(5, stratagems.childCount());
        Play.tapAt(stratagems.childAt(1));
        Play.tap(135, 30066);
        String used = Play.message();
        assertTrue(used, used.startsWith("Dùng kế mưu ") && used.contains("Cổ Vũ (Lv 1)"));
        Screen.closeAll();
        Play.tapAt(war.screen.findWidget(30056));
        NationTest.choose(16, 2, "Bảng chiến trường");
        GridList fighters = Play.window(140).getInputCell(14007);
        // The rows fill only from the reply, so their values are waited for.
        Play.waitFor("the fighters", () -> fighters.childAt(0).getValue() != null);
        NationTest.assertShows(fighters.childAt(0), "quocchien");
        Screen.closeAll();
        Play.tapAt(node(9));
        NationTest.choose(15, 2, "Quản lý quân đội");
        GridList armies = Play.window(131).getInputCell(13104);
        Play.waitFor("the armies", () -> armies.childAt(0).getValue() != null);
        // The first army has 2 members and the second has 1.
        assertEquals(2, ((MemberGroup) armies.childAt(0).getValue()).countItems());
        assertEquals(1, ((MemberGroup) armies.childAt(1).getValue()).countItems());
        assertTrue(((TextWidget) ((LayoutGroup) armies.childAt(0)).findByKind(13106)).getText().contains("Tiễn Tháp Trên"));
        Play.key(-7);
        Play.tapAt(node(9));
        NationTest.choose(15, 2, "Tiến công Tiễn Tháp Trên ");
        assertTrue(Play.message().startsWith("Mi đã gia nhập quân đoàn Tiến công Tiễn Tháp Trên "));
        Play.key(-7);
        Play.waitFor("the fight", () -> GameCanvas.state == 31);
        BattleState fight = GameCanvas.battleData;
        Play.playFight();
        assertEquals(2, fight.side);
        Play.waitFor("the war again", () -> GameCanvas.state == 51);
        // The enemy's troop points fall from 300 to 0.
        Play.waitFor("the round's report", () -> report().contains("Điểm binh lực   300   :   0"));
        assertTrue(war.findSlot(9).isBroken());
        // The report and the notice under it are each dismissed, until no window is left.
        while (Screen.hasWindow()) {
            Play.key(-7);                // the report, the notice of the fighting phase under it
        }
        // the rounds' history: Quân quyền, Mưu lược quân sự (143), its tab Chiến báo (15053)
        Play.tapAt(war.screen.findWidget(30056));
        NationTest.choose(16, 2, "Mưu lược quân sự ");
        Play.tap(143, 14316);
        GridList history = Play.window(143).getInputCell(14304);
        // The history fills from a reply; row 1 is the tower's fall.
        Play.waitFor("the history", () -> history.childCount() == 2);
        assertEquals("quocchien công phá Tiễn Tháp Trên", Play.text(history.childAt(1)));
        // The war ends by itself after the tower falls, and only then can the king punish.
        Play.waitFor("the war's end", () -> GameCanvas.state == 20 && GameCanvas.warData == null);
        // the war won, the king punishes NamViệt: a building a level down
        envoy(3);
        NationTest.choose(15, 2, "Thực hiện trừng phạt");
        Play.submit("Thực hiện trừng phạt ");
        assertEquals("Thực hiện trừng phạt thành công!", Play.message());
    }

    /**
     * Refused: the war without a nation (the stand-in's message), a node out of reach (the enemy's
     * palace behind its walls), the team's page without a team, the army of a full node.
     */
    @Test
    public void refusals() throws Exception {
        Play.inWorld("quocchien");
        Play.tapAt(Play.talkTo("Quốc Chiến Sứ").getInputCell(6).childAt(0));
        assertEquals("Mi chưa gia nhập quốc gia, không thể tham gia quốc chiến!", Play.message());
        Play.key(-7);
        envoy(2);
        assertEquals("Mi chưa gia nhập quốc gia!", Play.message());
        Play.key(-7);
        king();
        enter();
        Play.tapAt(node(6));
        // The message has no space between "Tiến công" and "Hoàng Cung"; it is compared as it
        // stands.
        assertEquals("Hiện mi chưa có cách Tiến côngHoàng Cung ", Play.message());
        Play.key(-7);
        Play.tapAt(GameCanvas.warData.screen.findWidget(30055));
        assertEquals("Bạn chưa tổ đội, trong quân đội chỉ có mình bạn!", Play.message());
        Play.key(-7);
        Play.tapAt(node(10));
        NationTest.choose(15, 2, "Tiến công Tiễn Tháp Giữa ");
        // Node 10's army is full.
        assertEquals("Quân đội của cứ điểm này đã đủ người!", Play.message());
        Play.key(-7);
        Play.tapAt(GameCanvas.warData.screen.findWidget(30057));
        Play.tap(14, 2);
        // Leaving clears warData and returns to state 20, so takeATower starts from the world.
        Play.waitFor("the world", () -> GameCanvas.state == 20 && GameCanvas.warData == null);
    }
}
