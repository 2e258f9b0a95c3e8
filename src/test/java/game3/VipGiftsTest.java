package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The VIP info: the VIP envoy's "Quà VIP" (10031, request 11055) opens window 118 with the VIP
 * text and the gifts; "Xem" shows the chosen gift, "Mở VIP" the VIP offers.
 */
public class VipGiftsTest {

    @Test
    public void theGiftsAndTheWayToVip() throws Exception {
        Play.start();
        Play.enterWorld("quavip");
        Screen talk = Play.talkTo("Sứ Giả VIP");
        Play.tapAt(Play.row(talk.getInputCell(6), -1, "Quà VIP"));
        Screen vip = Play.window(118);
        assertEquals("Mở VIP", ((TextWidget) vip.findWidget(11805)).getText());
        GridList gifts = vip.getInputCell(11801);
        assertEquals("Bình Máu", ((TextWidget) ((LayoutGroup) gifts.childAt(0)).findByKind(11804)).getText());
        assertEquals("Rương Gỗ", ((TextWidget) ((LayoutGroup) gifts.childAt(2)).findByKind(11804)).getText());

        Play.tapAt(gifts.childAt(1));
        Play.tap(118, 11802);
        assertTrue(Play.message().contains("Khảm vào trang bị: Sức Mạnh +2."));
        Play.key(-7);
        Play.tap(118, 11805);
        assertEquals("VIP 7 ngày", ((TextWidget) Play.window(15).getInputCell(2).childAt(0)).getText());
    }
}
