package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Titles: window 91 from the HUD's menu shows the title worn; a title chosen from the stand-in's
 * list is worn, and the window shows it from the stand-in's next reply.
 */
public class TitlesTest {

    @Test
    public void aChosenTitleIsWorn() throws Exception {
        Play.start();
        Play.enterWorld("danhhieu");
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11220));
        Screen titles = Play.window(91);
        assertEquals("<Chọn danh hiệu>", ((TextWidget) titles.findWidget(9101)).getText());
        assertEquals("Đạt: 1/2", ((TextWidget) ((LayoutGroup) titles.getInputCell(9103).childAt(0))
                .findByKind(9109)).getText());
        Play.tap(91, 9101);
        GridList rows = Play.window(16).getInputCell(2);
        assertEquals(4, rows.childCount());
        assertEquals("Hiệp Khách", ((TextWidget) rows.childAt(3)).getText());
        Play.tapAt(rows.childAt(3));
        Play.tap(14, 2);
        Play.waitFor("the title worn", () -> "Hiệp Khách".equals(ActionDispatcher2.player.getTitleText()));
        Play.waitFor("the window refilled", () -> "Hiệp Khách".equals(
                ((TextWidget) titles.findWidget(9101)).getText()));
        // "Trưởng thành cá nhân" lists the achievement its "Đạt: 1/2" counts, to claim
        Play.tapAt(titles.getInputCell(9103).childAt(0));
        GridList list = Play.window(92).getInputCell(9201);
        Play.waitFor("the achievement to claim", () -> "Nhập giang hồ".equals(AchievementTest.name(list, 0)));
        assertEquals("", AchievementTest.name(list, 1));
    }
}
