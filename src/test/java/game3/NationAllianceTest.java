package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The alliance window 141 from the nation window: a king asks to join another alliance, whose
 * leader says yes, and leaves it; he creates one (a taken name refused first), accepts the
 * nation that asks to join it from the menu of its row and hands it the lead; at war with
 * NamViệt (its letter), the alliance lists the war among its defences and asks for reinforcements.
 */
public class NationAllianceTest {

    @Test
    public void joinLeaveCreateAndAccept() throws Exception {
        NationTest.king("vuaaulac", "aulac");
        Play.tap(79, 11215);
        Screen w = Play.window(141);
        // Without an alliance 14207 can be used and 14201 cannot. The leave below is detected by
        // 14207 coming back.
        assertTrue(w.findWidget(14207).isFocusable());
        assertFalse(w.findWidget(14201).isFocusable());
        // the other alliances: BáchViệt and its one nation; asking to join
        Play.tap(141, 14105);
        GridList others = w.getInputCell(14206);
        // 【1】 is BáchViệt's count of nations.
        Play.waitFor("the alliances", () -> NationTest.texts(others.childAt(0)).contains("【1】BáchViệt"));
        // The button of kind 14224 on the alliance's row sends the request to join.
        Play.tapAt(((LayoutGroup) others.childAt(0)).findByKind(14224));
        Play.tap(14, 2);
        assertEquals("Xin vào thế lực thành công, hãy đợi đối phương xử lý!", NationTest.message());
        Play.key(-7);
        Play.tap(141, 14102);
        Play.waitFor("the alliance", () -> "BáchViệt".equals(((TextWidget) w.findWidget(14203)).getText()));
        GridList members = w.getInputCell(14202);
        // Two members, with NamViệt listed before the king's own aulac.
        assertEquals(2, members.childCount());
        NationTest.assertShows(members.childAt(0), "NamViệt");
        NationTest.assertShows(members.childAt(1), "aulac");
        // Leaving needs dialog 14 confirmed, then its message closed.
        Play.tap(141, 14204);
        Play.tap(14, 2);
        Play.key(-7);
        Play.waitFor("no alliance", () -> w.findWidget(14207).isFocusable());
        // creating one: the taken name is refused by the stand-in's message
        Play.tap(141, 14209);
        // BáchViệt is still taken, so creation is refused.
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
        // Two rows: the king's own and ChămPa's pending request.
        Play.waitFor("the request", () -> members.childCount() == 2);
        NationTest.assertShows(members.childAt(1), "ChămPa");
        NationTest.assertShows(members.childAt(1), "Đang yêu cầu");
        // the row's menu (14215) acts on the member: accepting him
        Play.tapAt(members.childAt(1));
        NationTest.choose(15, 2, "Đồng ý yêu cầu");
        Play.key(-7);
        // The tab is opened again so the list shows the accepted state.
        Play.tap(141, 14102);
        Play.waitFor("the ally", () -> NationTest.texts(members.childAt(1)).contains("Đồng minh"));
        // the king hands the lead to ChămPa (the rows of a king: 30107, 30108)
        Play.tapAt(members.childAt(1));
        NationTest.choose(15, 2, "Nhường chức min chủ");
        assertEquals("Thành công chuyển thế lực!", NationTest.message());
        // NamViệt's war letter at the envoy: the alliance's defences list the war (15066), and the
        // nation's row asks the allies for reinforcements (30110)
        Screen.closeAll();
        Play.tapAt(Play.talkTo("Quốc Chiến Sứ").getInputCell(6).childAt(2));
        // Refusing to pay starts the war with NamViệt that the defences list below.
        NationTest.choose(15, 2, "Từ chối chi tiền");
        Screen.closeAll();
        NationTest.openNation();
        Play.tap(79, 11215);
        // After closeAll the alliance window is a new one, so w is not reused.
        Screen v = Play.window(141);
        Play.tap(141, 14104);
        GridList wars = v.getInputCell(14205);
        // A row's value stays null until the war list has arrived.
        Play.waitFor("the war", () -> wars.childAt(0).getValue() != null);
        NationTest.assertShows(wars.childAt(0), "NamViệt");
        NationTest.assertShows(wars.childAt(0), "aulac");
        Play.tap(141, 14102);
        GridList allies = v.getInputCell(14202);
        Play.waitFor("the alliance", () -> allies.childCount() == 2);
        Play.tapAt(allies.childAt(1));
        NationTest.choose(15, 2, "Xin viện quân");
        assertEquals("Yêu cầu viện quân thành công, hãy đợi đối phương xử lý kết quả!", NationTest.message());
    }
}
