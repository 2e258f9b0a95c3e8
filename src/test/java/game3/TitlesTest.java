package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * Titles: window 91 from the HUD's menu shows the title worn; a title chosen from the stand-in's
 * list is worn, and the window shows it from the stand-in's next reply. The monster book "Hình
 * quái" of the system menu (window 82, 13529) names the wolves once they are fought, and a row's
 * skill (13002) is shown in its bubble; the fight's levels meet "Lên cấp 3".
 */
public class TitlesTest {

    /**
     * The second wolf's row is masked before the fight and named after it, so the book is opened
     * on both sides of one fight.
     */
    @Test
    public void aChosenTitleIsWorn() throws Exception {
        Play.start();
        Play.enterWorld("danhhieu");
        Play.leaveWorld("Hình quái");
        // This cell belongs to the first opening of window 82; after Screen.closeAll the book is
        // fetched again.
        GridList unseen = Play.window(82).getInputCell(8201);
        // Full-width question marks stand for a monster not yet fought.
        Play.waitFor("the book", () -> "2.   \uff1f\uff1f\uff1f".equals(monster(unseen, 1)));
        Screen.closeAll();
        Play.startFight();
        Play.playFight();
        Play.leaveWorld("Hình quái");
        Screen book = Play.window(82);
        GridList monsters = book.getInputCell(8201);
        Play.waitFor("the wolves named", () -> "2.   Sói độc".equals(monster(monsters, 1)));
        assertEquals("100%", ((TextWidget) book.findWidget(8206)).getText());
        Play.tapAt(monsters.childAt(1));
        // The skill name arrives with the reply to the tap, so it is waited for rather than read
        // at once.
        Play.waitFor("its skill", () -> "Cắn độc".equals(((Player2) monsters.childAt(1).getValue()).getSkillName()));
        // the bubble's lines beside the wolf's picture stand inside it (4 pixels in from its sides)
        Border bubble = (Border) book.getLayout().getOverlay(0);
        // The bubble gets its lines only after the reply, so they stay null until then.
        Play.waitFor("the bubble", () -> lines(bubble) != null);
        Image picture = (Image) ((Player2) monsters.childAt(1).getValue()).attachment;
        for (ColorText line : lines(bubble)) {
            // The room for a line is the bubble minus 8 (4 pixels each side) minus the picture.
            // For example, a 120-wide bubble with a 32-wide picture leaves 80.
            assertTrue(line.width() <= bubble.getWidth() - 8 - picture.getWidth());
        }
        Screen.closeAll();

        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11220));
        Screen titles = Play.window(91);
        assertEquals("<Chọn danh hiệu>", ((TextWidget) titles.findWidget(9101)).getText());
        assertEquals("Đạt: 2/2", ((TextWidget) ((LayoutGroup) titles.getInputCell(9103).childAt(0))
                .findByKind(9109)).getText());
        Play.tap(91, 9101);
        GridList rows = Play.window(16).getInputCell(2);
        assertEquals(4, rows.childCount());
        assertEquals("Hiệp Khách", ((TextWidget) rows.childAt(3)).getText());
        Play.tapAt(rows.childAt(3));
        Play.tap(14, 2);
        // The title changes on the player first and in window 91 only on the next reply, hence two
        // separate waits.
        Play.waitFor("the title worn", () -> "Hiệp Khách".equals(ActionDispatcher2.player.getTitleText()));
        Play.waitFor("the window refilled", () -> "Hiệp Khách".equals(
                ((TextWidget) titles.findWidget(9101)).getText()));
        // "Trưởng thành cá nhân" lists the achievements its "Đạt: 2/2" counts, to claim
        Play.tapAt(titles.getInputCell(9103).childAt(0));
        GridList list = Play.window(92).getInputCell(9201);
        Play.waitFor("the achievement to claim", () -> "Nhập giang hồ".equals(AchievementTest.name(list, 0)));
        assertEquals("Lên cấp 3", AchievementTest.name(list, 1));
    }

    /** The lines the bubble draws. */
    private static ColorText[] lines(Border bubble) {
        try {
            // The private field is read by name, so renaming it fails here with an AssertionError.
            java.lang.reflect.Field lines = Border.class.getDeclaredField("lines");
            lines.setAccessible(true);
            return (ColorText[]) lines.get(bubble);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String monster(GridList rows, int i) {
        // Each row is a LayoutGroup whose child 8203 holds the numbered name.
        return ((TextWidget) ((LayoutGroup) rows.childAt(i)).findChild(8203)).getText();
    }
}
