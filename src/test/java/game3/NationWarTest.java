package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A king declares war on the seeded nation from the list of nations; his nation's list tab then
 * holds it among the nations at war with his, and "Vào" takes him into its land for its fee.
 */
public class NationWarTest {

    @Test
    public void declareWarFromTheListOfNations() throws Exception {
        NationTest.king("vuachien", "daiviet");
        Play.tap(79, 11283);
        // Mode 1 is the list of nations.
        Play.waitFor("the list of nations", () -> Screen.topWindow().getMode() == 1);
        GridList nations = Play.window(79).getInputCell(8009);
        Play.waitFor("the nations", () -> NationTest.texts(nations.childAt(0)).contains("NamViệt"));
        Widget declare = ((LayoutGroup) nations.childAt(0)).findByKind(8010);
        assertEquals("Tuyên chiến", ((TextWidget) declare).getText());
        Play.tapAt(declare);
        NationTest.choose(16, 2, "Chính thức tuyên chiến");
        Play.tap(14, 2);
        // The first field is the stake of 10; the second is 0.
        Play.submit("Tiền quốc chiến", "10", "0");
        assertEquals("Tuyên chiến chính thức thành công", NationTest.message());
        // the army at Binh Bộ Quan: the war declared is to come, with the stake typed
        Screen.closeAll();
        Play.tapAt(Play.talkTo("Binh Bộ Quan").getInputCell(6).childAt(0));
        Screen army = Play.window(136);
        assertEquals("NamViệt", ((TextWidget) army.findWidget(13612)).getText());
        assertTrue(((TextWidget) army.findWidget(13613)).getText().startsWith("Dư "));
        // The stake is shown formatted the same way as the client formats it.
        assertEquals(MathUtil.formatNumber(10, 1), ((TextWidget) army.findWidget(13614)).getText());
        Screen.closeAll();
        NationTest.openNation();
        Play.tap(79, 7444);
        GridList rivals = Play.window(79).getInputCell(8009);
        Play.waitFor("the rival", () -> NationTest.texts(rivals.childAt(0)).contains("NamViệt"));
        // "Vào" (15009): the list did not show NamViệt's fee, which is told first; then it is paid
        int silver = ActionDispatcher2.player.getStat(13);
        Play.tapAt(((LayoutGroup) rivals.childAt(0)).findByKind(8007));
        // The first tap only tells the fee; nothing is paid until the second tap is confirmed.
        assertEquals("Thuế suất của quốc gia này đã sửa thành <KNB0,Bạc500> hãy xác nhận lại!", NationTest.message());
        Play.key(-7);
        Play.tapAt(((LayoutGroup) rivals.childAt(0)).findByKind(8007));
        Play.tap(14, 2);
        // State 20 together with scene 102 means the player is in the new map.
        Play.waitFor("NamViệt's seat (the map 100 + its id 2)", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 102);
        // Exactly the 500 silver named in the message is taken.
        assertEquals(silver - 500, ActionDispatcher2.player.getStat(13));
    }
}
