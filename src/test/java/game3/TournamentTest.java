package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The arena: its master in the town lets the player in (window 205 with the fighters listed), the
 * player challenges the first and wins; the points the next poll brings show in "Điểm", and a
 * reward dearer than them is refused with the arena's message.
 */
public class TournamentTest {

    private static Screen arena() {
        return GameCanvas.arenaData.scene;
    }

    private static String rowText(int row, int id) {
        LayoutGroup r = (LayoutGroup) arena().getInputCell(20501).childAt(row);
        Widget w = r.findByKind(id);
        // A label sits either directly in the row or inside its 20507 group, so both places are
        // searched.
        return ((TextWidget) (w != null ? w : ((LayoutGroup) r.findByKind(20507)).findByKind(id))).getText();
    }

    @Test
    public void challengeInTheArena() throws Exception {
        Play.start();
        Play.enterWorld("daukhach");
        Screen talk = Play.talkTo("Đấu Trường Sứ");
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the arena", () -> GameCanvas.state == 55 && GameCanvas.arenaData != null);
        assertTrue(Play.message().startsWith("Chào mừng tới đấu trường"));
        Play.key(-7);
        Play.waitFor("the fighters", () -> "Khiêu chiến".equals(rowText(2, 20513)));
        assertEquals("Lv 3", rowText(0, 20514));
        assertEquals("160", rowText(2, 20511));

        // Row 0 is the fighter checked at Lv 3 above, and the fight's first unit is "A Tử".
        Play.tapAt(((LayoutGroup) arena().getInputCell(20501).childAt(0)).findByKind(20513));
        Play.waitFor("the fight", () -> GameCanvas.state == 31);
        assertEquals("A Tử", GameCanvas.battleData.getUnit(0).getName());
        Play.playFight();
        Play.waitFor("the arena again", () -> GameCanvas.state == 55);
        assertTrue(Play.message().startsWith("Chúc mừng mi chiến thắng!"));
        Play.key(-7);

        Thread.sleep(6000);              // the next poll brings the points
        Play.tapAt(arena().findWidget(20502));
        // The failure message is the whole text, so the points and counts can be seen when they
        // differ.
        assertTrue(Play.message(), Play.message().contains("10 điểm") && Play.message().contains("2 lần"));
        Play.key(-7);
        Play.tapAt(arena().findWidget(20517));
        // Reward 20517 costs more than the 10 points, so it is refused.
        assertTrue(Play.message().startsWith("Tích điểm đấu trường không đủ"));
    }
}
