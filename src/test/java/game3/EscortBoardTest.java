package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The escort board: the escort master's offer (window 14) taken, the cart goes step by step on
 * the board (window 90) to the last cell and the task ends with its reward; the refusals on the
 * way: a cell not beside the cart, watching one's own escort, giving the task up.
 */
public class EscortBoardTest {

    /** Talks to the escort master (or the raider) and takes his offer; the board's scene once it is shown. */
    private static Screen takeEscort(String name, String npc) throws Exception {
        Play.inWorld(name);
        // The ping must not run until the talk is open, else the offer can arrive with nothing to
        // stand over.
        PacketFactory.serverTime = Long.MAX_VALUE;         // no ping while the talk is sought
        Play.talkTo(npc);
        PacketFactory.serverTime = 0;                      // the ping brings his offer, over the talk
        Play.tap(14, 2);                                   // "Nhận"
        // Both the battle screen and the dialog's scene are needed, since the scene is what the
        // callers tap on.
        Play.waitFor("the board", () -> GameCanvas.getScreen() != null
                && ActionDispatcher2.currentDialog.getScene() != null);
        // The talk window must be gone too, or taps meant for the board would land on it.
        Play.waitFor("the talk closed", () -> Screen.topWindow() == null);
        return ActionDispatcher2.currentDialog.getScene();
    }

    private static void go(Screen board, int row, int col) throws InterruptedException {
        // The board is 4 cells wide: row 1, column 3 is child 7.
        Play.tapAt(board.getInputCell(9001).childAt(row * 4 + col));
        // Choosing a cell does nothing alone; 9002 sends the move.
        Play.tapAt(board.findWidget(9002));
    }

    private static void reach(Battle escort, int row, int col) throws InterruptedException {
        // The cart's row and column are read back from the unit's defense and attack, so the wait
        // ends only when the move is applied.
        Play.waitFor("the cart on " + row + "," + col, () -> escort.getMyUnit().getDefense() == row
                && escort.getMyUnit().getAttack() == col);
    }

    @Test
    public void escortToTheEnd() throws Exception {
        Screen board = takeEscort("aptieu", "Tiêu Đầu");
        Battle escort = GameCanvas.getScreen();
        int money = ActionDispatcher2.player.getStat(13);            // the deposit taken
        assertEquals(90, board.getChildCount());
        assertEquals(1, escort.side);
        // Each step is beside the last, starting from 0,0; a cell further off is refused, as the
        // refusals test shows.
        int[][] road = {{0, 1}, {0, 2}, {0, 3}, {1, 3}, {2, 3}};
        for (int[] cell : road) {
            go(board, cell[0], cell[1]);
            if (cell[0] == 2) {                            // the bandits' pass: the toll paid (14514)
                Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
            }
            reach(escort, cell[0], cell[1]);
        }
        go(board, 3, 3);                                   // the last cell ends the task
        Play.waitFor("the end", () -> GameCanvas.getScreen() == null);
        assertNull(ActionDispatcher2.currentDialog.getScene());
        assertEquals(money + 600 - 50, ActionDispatcher2.player.getStat(13));   // the reward and the deposit, less the toll
        assertTrue(Play.message().startsWith("Nhiệm vụ thành công, hãy lưu ý thư phần thưởng!\nLưu ý loại vẫn còn 2 lần!"));
    }

    @Test
    public void refusals() throws Exception {
        Screen board = takeEscort("bocuoc", "Tiêu Đầu");
        Battle escort = GameCanvas.getScreen();
        // 1,1 is diagonal from the cart's start, so the move is refused.
        go(board, 1, 1);
        assertEquals("Không thể di chuyển vị trí vượt ô, hãy chọn ô bên cạnh!", Play.message());
        Play.key(-7);
        Play.tapAt(board.findWidget(9005));
        assertEquals("Tính năng quan sát áp tiêu tạm không mở!", Play.message());
        Play.key(-7);
        go(board, 1, 0);
        // 1,0 is beside the start, so this move goes through before the task is given up.
        reach(escort, 1, 0);

        Play.tapAt(board.findWidget(9003));
        Play.tap(14, 2);                                   // "Đồng ý": the deposit is lost
        Play.waitFor("the board closed", () -> GameCanvas.getScreen() == null);
        assertEquals("Thoát nhiệm thành công, tiền cọc không trả lại.", Play.message());

        // the raider's board (action 2): "Quan sát" shows the team escorting the cart (14517, window 93)
        Screen.closeAll();
        Screen raid = takeEscort("bocuoc", "Tiêu Tặc");
        // Side 2 here against 1 for the escort master's task tells the raider's board from the
        // escort's.
        assertEquals(2, GameCanvas.getScreen().side);
        Play.tapAt(raid.findWidget(9005));
        Screen team = Play.window(93);
        assertTrue(team.getLayout().getWidth() > 0);       // laid out as it opens, so it shows
        assertEquals("Đội áp tiêu", ((TextWidget) team.findWidget(9303)).getText());
        LayoutGroup member = (LayoutGroup) team.getInputCell(9301).childAt(0);
        assertEquals("Đoàn Chính Thuần", ((Player4) member.getValue()).getName());
        // his name and class ("H.Khách") show whole
        assertTrue(CardTest.fits(member.findChild(30001)));
        assertTrue(CardTest.fits(member.findChild(30003)));
        Screen.closeAll();
        Play.tapAt(raid.findWidget(9003));
        Play.tap(14, 2);
        Play.waitFor("the raid left", () -> GameCanvas.getScreen() == null);
    }
}
