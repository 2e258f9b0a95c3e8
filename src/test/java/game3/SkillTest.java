package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Skills: the skill master's shop 36 (14001), a skill learned and raised a level there (14002),
 * shown on the skill page 31 of the player panel; with no skill point left a level is refused.
 */
public class SkillTest {

    private static TextWidget cell(Widget row, int id) {
        return (TextWidget) ((LayoutGroup) row).findChild(id);
    }

    /** A tap on a row's "learn" cell (the row chosen by it), then the first choice of the dialog (text mode 5). */
    private static void learn(Screen shop, int row) throws Exception {
        Play.tapAt(cell(shop.getInputCell(3601).childAt(row), 3610));
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
    }

    @Test
    public void learnAndRaiseASkill() throws Exception {
        Play.start();
        Play.enterWorld("hockinang");
        Play.waitFor("the skill points", () -> ActionDispatcher2.player.getStat(5) == 3);
        Play.tapAt(Play.talkTo("Võ Sư").getInputCell(6).childAt(0));
        // a new player is told once what the shop is for
        assertEquals("Bạn có thể học skill để nâng cao sức chiến đấu của nhân vật!", Play.message());
        Play.key(-7);
        Screen shop = Play.window(36);
        GridList rows = shop.getInputCell(3601);
        assertEquals(4, rows.childCount());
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
        assertEquals("0", ((TextWidget) panel.findWidget(21)).getText());
    }
}
