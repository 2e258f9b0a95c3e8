package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The escort teams on the road, from the HUD's menu (window 89): robbing the rich team asks a
 * deposit beyond the player's money and is refused; the other is robbed in a fight the player
 * wins, its deposit back by mail, and the list shown next holds only the first.
 */
public class EscortTest {

    private static Screen openList() throws InterruptedException {
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11332));
        return Play.window(89);
    }

    private static String title(Screen list, int row) {
        // Label 8903 of the row; an empty row reads "", as after the robbed team leaves the list.
        return ((TextWidget) ((LayoutGroup) list.getInputCell(8901).childAt(row)).findChild(8903)).getText();
    }

    private static void rob(Screen list, int row) throws InterruptedException {
        Play.tapAt(((LayoutGroup) list.getInputCell(8901).childAt(row)).findChild(8904));
        Play.tap(14, 2);                 // "Đồng ý" to the deposit
    }

    @Test
    public void robAnEscort() throws Exception {
        Play.start();
        Play.enterWorld("cuoptieu");
        int money = ActionDispatcher2.player.getStat(Player4.STAT_SILVER);
        Screen list = openList();
        assertEquals("[2 người]Đoàn Chính Thuần", title(list, 0));
        assertEquals("[3 người]Mộ Dung Bác", title(list, 1));
        // A third row exists but its rob button cannot take focus: only two teams are listed.
        assertFalse(((LayoutGroup) list.getInputCell(8901).childAt(2)).findChild(8904).isFocusable());

        rob(list, 1);
        // Refused before any fight: Mộ Dung Bác's deposit is beyond the player's silver.
        assertTrue(Play.message().startsWith("Mi không đủ tiền cọc"));
        // Key -7 dismisses the message before the next tap.
        Play.key(-7);

        rob(Play.window(89), 0);
        Play.waitFor("the fight", () -> GameCanvas.state == 31);
        assertEquals("Đoàn Chính Thuần", GameCanvas.battleData.getUnit(0).getName());
        BattleState fight = GameCanvas.battleData;
        assertEquals("Chu Đan Thần", fight.getUnit(1).getName());
        Play.playFight();
        Play.waitFor("the world", () -> GameCanvas.state == 20);
        assertEquals(2, fight.side);
        // the deposit of 300 taken, the team's 300 won; the deposit comes back by mail (its notice 936)
        assertEquals(money, ActionDispatcher2.player.getStat(Player4.STAT_SILVER));
        Play.waitFor("the deposit's mail", PathController.level.findWidget(936)::isFocusable);

        list = openList();
        assertEquals("[3 người]Mộ Dung Bác", title(list, 0));
        // The second row stays but is empty once the robbed team is gone.
        assertEquals("", title(list, 1));
    }
}
