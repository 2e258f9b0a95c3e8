package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The alliance window 141 from the nation window: a king asks to join another alliance, whose
 * leader says yes, and leaves it; he creates one (a taken name refused first), and accepts the
 * nation that asks to join it from the menu of its row.
 */
public class NationAllianceTest {

    @Test
    public void joinLeaveCreateAndAccept() throws Exception {
        NationTest.king("vuaaulac", "aulac");
        Play.tap(79, 11215);
        Screen w = Play.window(141);
        assertTrue(w.findWidget(14207).isFocusable());
        assertFalse(w.findWidget(14201).isFocusable());
        // the other alliances: BáchViệt and its one nation; asking to join
        Play.tap(141, 14105);
        GridList others = w.getInputCell(14206);
        Play.waitFor("the alliances", () -> NationTest.texts(others.childAt(0)).contains("【1】BáchViệt"));
        Play.tapAt(((LayoutGroup) others.childAt(0)).findByKind(14224));
        Play.tap(14, 2);
        assertEquals("Xin vào thế lực thành công, hãy đợi đối phương xử lý!", NationTest.message());
        Play.key(-7);
        Play.tap(141, 14102);
        Play.waitFor("the alliance", () -> "BáchViệt".equals(((TextWidget) w.findWidget(14203)).getText()));
        GridList members = w.getInputCell(14202);
        assertEquals(2, members.childCount());
        NationTest.assertShows(members.childAt(0), "NamViệt");
        NationTest.assertShows(members.childAt(1), "aulac");
        Play.tap(141, 14204);
        Play.tap(14, 2);
        Play.key(-7);
        Play.waitFor("no alliance", () -> w.findWidget(14207).isFocusable());
        // creating one: the taken name is refused by the stand-in's message
        Play.tap(141, 14209);
        Play.submit("Tạo thế lực", "BáchViệt");
        assertEquals("Tên thế lực đã có người dùng!", NationTest.message());
        Play.key(-7);
        Play.tap(141, 14209);
        Play.submit("Tạo thế lực", "LạcViệt");
        assertEquals("Tạo thế lực thành công!", NationTest.message());
        Play.key(-7);
        Play.waitFor("the new alliance", () -> "LạcViệt".equals(((TextWidget) w.findWidget(14203)).getText()));
        // the tab again: ChămPa asks to join, the king accepts
        Play.tap(141, 14102);
        Play.waitFor("the request", () -> members.childCount() == 2);
        NationTest.assertShows(members.childAt(1), "ChămPa");
        NationTest.assertShows(members.childAt(1), "Đang yêu cầu");
        // the row's menu (14215) acts on the member: accepting him
        Play.tapAt(members.childAt(1));
        NationTest.choose(15, 2, "Đồng ý yêu cầu");
        Play.key(-7);
        Play.tap(141, 14102);
        Play.waitFor("the ally", () -> NationTest.texts(members.childAt(1)).contains("Đồng minh"));
    }
}
