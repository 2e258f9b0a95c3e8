package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Mercenaries: the service of Chủ Dung Binh opens his shop (window 61 of kind 0, 15503); hiring
 * the one paid in KNB is refused for want of KNB, the one paid in Bạc is hired (15505) and leaves
 * the shop; after "Làm mới" the player's record holds it, his "Lính thuê" lists it (61 of
 * kind 1), sent to rest (15508) and, from its details (15510, window 62), dismissed (15504).
 * ĐoànDự's mercenary comes with him (15509).
 */
public class MercenaryTest {

    static TextWidget cell(LayoutGroup row, int id) {
        // The cast fails loudly if that child is not a text widget.
        return (TextWidget) row.findChild(id);
    }

    /** The row's button of that text (one of the three of 30008, which bindUnitRow names). */
    static void press(LayoutGroup row, String text) throws InterruptedException {
        LayoutGroup buttons = (LayoutGroup) row.findChild(30008);
        for (int i = 0; i < buttons.childCount(); i++) {
            if (text.equals(((TextWidget) buttons.childAt(i)).getText())) {
                Play.tapAt(buttons.childAt(i));
                return;
            }
        }
        // A missing button fails the test instead of the press being skipped silently.
        throw new AssertionError("no button " + text);
    }

    @Test
    public void hireRestAndDismiss() throws Exception {
        Play.start();
        Play.enterWorld("dungbinh");
        Player4 player = ActionDispatcher2.player;
        // ĐoànDự's mercenary (the push 15509) walks with him
        Play.waitFor("ĐoànDự's healer", () -> ActionDispatcher2.getSession(900002) != null
                && ActionDispatcher2.getSession(900002).findChildByKey(2) != null);
        assertEquals("Y Nữ", ActionDispatcher2.getSession(900002).findChildByKey(2).getName());
        // The silver is taken before hiring so the 1000 cost can be checked as a difference.
        int silver = player.getStat(13);
        ForgeTest.talk("Chủ Dung Binh");
        GridList shop = Play.window(61).getInputCell(6101);
        // Row 1 is the healer paid in KNB, which the player lacks.
        LayoutGroup healer = (LayoutGroup) shop.childAt(1);
        assertEquals("Y Nữ", cell(healer, 30001).getText());
        press(healer, "Thuê");
        Play.window(14);
        Play.tap(14, 3);                                    // KNB short: not to the recharge
        // Row 0 is the mercenary paid in Bạc.
        press((LayoutGroup) Play.window(61).getInputCell(6101).childAt(0), "Thuê");
        Play.waitFor("the Bạc paid", () -> player.getStat(13) == silver - 1000);
        // Once he is hired the healer moves up to row 0.
        Play.waitFor("the shop without him", () -> "Y Nữ".equals(cell((LayoutGroup) shop.childAt(0), 30001).getText()));

        Screen.closeAll();
        Play.leaveWorld("Làm mới");
        // Buff.loadAll returns null until the record has been read again after "Làm mới".
        Play.waitFor("the record", () -> Buff.loadAll(player) != null);
        Play.tapAt(Play.talkTo("Chủ Dung Binh").getInputCell(6).childAt(1));
        LayoutGroup hired = (LayoutGroup) Play.window(61).getInputCell(6101).childAt(0);
        assertEquals("Đao Khách", cell(hired, 30001).getText());
        assertEquals("Đang chiến", cell(hired, 30025).getText());
        press(hired, "Nghỉ");
        // Resting removes the mercenary from the player's child key 1.
        Play.waitFor("at rest", () -> player.findChildByKey(1) == null);
        press(hired, "C.Tiết");
        Screen details = Play.window(62);
        assertEquals("Đao Khách", ((TextWidget) details.findWidget(52)).getText());
        Play.tapAt(details.getInputCell(59).findByKind(11134));
        Play.waitFor("dismissed", () -> Screen.topWindow() == null || Screen.topWindow().getChildCount() != 62);
        // the record of the stand-in holds him no more
        Screen.closeAll();
        Play.leaveWorld("Làm mới");
        // Nothing observable changes after this leave, so a fixed pause gives the record time to
        // be read.
        Thread.sleep(2000);
        Play.tapAt(Play.talkTo("Chủ Dung Binh").getInputCell(6).childAt(1));
        // An empty first row means the shop lists no hired mercenary.
        assertEquals("", cell((LayoutGroup) Play.window(61).getInputCell(6101).childAt(0), 30001).getText());
    }
}
