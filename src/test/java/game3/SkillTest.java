package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Skills: the skill master's shop 36 (14001), a skill learned and raised a level there (14002),
 * shown on the skill page 31 of the player panel; with no skill point left a level is refused.
 * There the auto-battle skill (14009), a level taken off for Bạc (14006), the skill book's skill
 * (14007, 14008) put in the slot (14004) and forgotten for Bạc (14003), its slot free again;
 * short of Bạc, refused.
 */
public class SkillTest {

    private static TextWidget cell(Widget row, int id) {
        return (TextWidget) ((LayoutGroup) row).findChild(id);
    }

    /** A tap on a row's "learn" cell (the row chosen by it), then the first choice of the dialog (text mode 5). */
    private static void learn(Screen shop, int row) throws Exception {
        // Cell 3610 shows level/max and is also the tap that chooses the row.
        Play.tapAt(cell(shop.getInputCell(3601).childAt(row), 3610));
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
    }

    @Test
    public void learnAndRaiseASkill() throws Exception {
        Play.start();
        Play.enterWorld("hockinang");
        // Three skill points at the start, and each level costs one. Two levels leave 1, and the
        // level after the other skill's first is refused.
        Play.waitFor("the skill points", () -> ActionDispatcher2.player.getStat(5) == 3);
        Play.tapAt(Play.talkTo("Võ Sư").getInputCell(6).childAt(0));
        // a new player is told once what the shop is for
        assertEquals("Bạn có thể học skill để nâng cao sức chiến đấu của nhân vật!", Play.message());
        Play.key(-7);
        Screen shop = Play.window(36);
        GridList rows = shop.getInputCell(3601);
        // Six rows, of which 1 and 3 are the skills checked here.
        assertEquals(6, rows.childCount());
        // the skills of the character's own class: no "(Vượt chức)"
        assertEquals("Liệt Hỏa Trảm", cell(rows.childAt(1), 3606).getText());
        assertEquals("0/3", cell(rows.childAt(1), 3610).getText());
        assertEquals("Thiết Bố Sam", cell(rows.childAt(3), 3606).getText());

        learn(shop, 1);
        Play.waitFor("level 1", () -> ActionDispatcher2.player.getSkillLevel(101) == 1);
        // the dialog stays, offering the next level
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        Play.waitFor("level 2", () -> ActionDispatcher2.player.getSkillLevel(101) == 2);
        assertEquals(1, ActionDispatcher2.player.getStat(5));
        Play.key(-7);
        Play.waitFor("the shop again", () -> Screen.topWindow() == shop);
        assertEquals("2/3", cell(shop.getInputCell(3601).childAt(1), 3610).getText());

        learn(shop, 3);
        Play.waitFor("the other skill", () -> ActionDispatcher2.player.getSkillLevel(102) == 1);
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        assertEquals("Điểm kĩ năng không đủ!", Play.message());
        // The refused level changes nothing: still 1.
        assertEquals(1, ActionDispatcher2.player.getSkillLevel(102));

        // the skill page of the player panel lists both
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(944));
        Screen panel = Play.window(3);
        Play.key(54);                   // the keypad's right: the next tab, the skills
        Play.waitFor("the skill page", () -> panel.findWidget(38) != null
                && ((GridList) panel.findWidget(38)).childCount() == 4);
        GridList known = (GridList) panel.findWidget(38);
        assertTrue(cell(known.childAt(1), 3102).getText().startsWith("Thiết Bố Sam"));
        assertTrue(cell(known.childAt(3), 3102).getText().startsWith("Liệt Hỏa Trảm"));
        // Cell 21 shows the skill points left: 0.
        assertEquals("0", ((TextWidget) panel.findWidget(21)).getText());

        // the active skill's badge makes it the auto-battle skill (14009)
        Player4 player = ActionDispatcher2.player;
        Play.tapAt(cell(skill(known, "Liệt Hỏa Trảm"), 11039));
        Play.waitFor("the auto skill", () -> player.autoSkillId == 101);
        Play.key(-7);
        Play.waitFor("the badge", () -> cell(skill(known, "Liệt Hỏa Trảm"), 11039).isChecked());
        // "Hủy": a level taken off (14006), the passive skill forgotten (14003), 2000 Bạc each, the points back
        cancel(known, "Liệt Hỏa Trảm", "Hủy 1 cấp ");
        // Taking level 2 down to 1 returns one point: 0 becomes 1.
        Play.waitFor("level 1", () -> player.getSkillLevel(101) == 1 && player.getStat(5) == 1);
        Play.key(-7);                   // its menu stays, without "Hủy 1 cấp " now

        // the skill book (14007, 14008) teaches its auto-cast skill for a point; its badge puts it in the slot (14004)
        Screen.closeAll();
        ItemsTest.openBag();
        ItemsTest.itemMenu(38, 11104);
        Play.tap(14, 2);
        // The book's skill costs that point again: 1 becomes 0.
        Play.waitFor("the book's skill", () -> player.getSkillLevel(103) == 1 && player.getStat(5) == 0);
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(944));
        Play.key(54);
        GridList page = (GridList) Play.window(3).findWidget(38);
        Play.waitFor("the book's skill listed", () -> page.childCount() == 6);
        Play.tapAt(cell(skill(page, "Kim Cương Chưởng"), 11022));
        Play.waitFor("in the slot", () -> player.skillSlots[0] == 103 && cell(skill(page, "Kim Cương Chưởng"), 11022).isChecked());
        // forgotten (14003), it leaves its slot free for another
        cancel(page, "Kim Cương Chưởng", "Hủy tất cả");
        Play.waitFor("forgotten", () -> player.findSkill(103) == null && player.getStat(5) == 1);
        // Two "Hủy" at 2000 Bạc each leave 1000, so the player held 5000.
        assertEquals(1000, player.getStat(13));
        // The slot reads 0 once its skill is forgotten.
        assertEquals(0, player.skillSlots[0]);

        // 1000 Bạc left: a third "Hủy" is refused before it is sent
        cancel(page, "Liệt Hỏa Trảm", "Hủy tất cả");
        assertTrue(Play.message().startsWith("Bạc không đủ, cần 2000"));
        // Refused before sending, so the level stays at 1.
        assertEquals(1, player.getSkillLevel(101));
    }

    private static Widget skill(GridList known, String name) {
        for (int i = 0; i < known.childCount(); i++) {
            Widget row = known.childAt(i);
            // Only LayoutGroup children are skill rows. The name cell may carry more text after
            // the name, hence startsWith.
            if (row instanceof LayoutGroup && cell(row, 3102).getText().startsWith(name)) {
                return row;
            }
        }
        // Fails rather than returning null when no row starts with the name.
        throw new AssertionError("no skill " + name);
    }

    /** A skill's "Hủy", the row of its menu (text mode 44), then "Đồng ý" of the dialog. */
    private static void cancel(GridList known, String name, String row) throws Exception {
        Play.tapAt(cell(skill(known, name), 11020));
        // The menu's rows change with the skill's state ("Hủy 1 cấp " only while a level can be
        // taken off), so the row is found by its text.
        Play.tapAt(Play.row(Play.window(15).getInputCell(2), -1, row));
        Play.tap(14, 2);
    }
}
