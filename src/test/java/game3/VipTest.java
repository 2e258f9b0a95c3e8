package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * VIP from the HUD's menu (11302): the VIP text and the stand-in's offers; an offer the player
 * cannot pay for is refused ("Tiền không đủ"), and the game offers the recharge window instead.
 * With the KNB of the own city's treasury the offer is bought (11054): the VIP card in slot 17;
 * the VIP envoy's VIP quiz (11056, 11057) pays a right answer, his gift code (16006) is mailed.
 */
public class VipTest {

    @Test
    public void anOfferNotPaidForLeadsToRecharge() throws Exception {
        Play.start();
        Play.enterWorld("vipvip");
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11302));
        GridList offers = Play.window(15).getInputCell(2);
        assertEquals(3, offers.childCount());
        assertEquals("VIP 7 ngày", ((TextWidget) offers.childAt(0)).getText());
        Play.tapAt(offers.childAt(0));
        Play.tap(14, 2);
        // Counting the 14 children tells the refusal apart from other windows on top.
        Play.waitFor("the refusal", () -> Screen.topWindow().getChildCount() == 14
                && "Tiền không đủ".equals(((TextWidget) Screen.topWindow().findWidget(4)).getText()));
        Play.tap(14, 2);
        // Confirming the refusal opens the recharge window with its 3 options.
        assertEquals(3, Play.window(102).getInputCell(10201).childCount());

        // the KNB of the own city's treasury (the board's second page, the own row's "Thành")
        Screen.closeAll();
        Play.hud(11331);
        Play.tap(202, 903);
        Play.tapAt(Play.window(202).getInputCell(20209).childAt(1));
        SocialTest.menu("Thành");
        Play.tap(63, 11142);
        Player4 player = ActionDispatcher2.player;
        // The treasury's KNB reaches the player as stat 11 = 500.
        Play.waitFor("the treasury's KNB", () -> player.getStat(11) == 500);
        Screen.closeAll();
        Play.hud(11302);
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        Play.tap(14, 2);
        assertTrue(Play.message().startsWith("Kích hoạt thành công"));
        // The 7-day offer costs 100: 500 - 100 = 400.
        assertEquals(400, player.getStat(11));
        assertEquals("Thẻ VIP", player.inventory.getItem(17).name);

        Play.key(-7);
        Play.tapAt(Play.row(Play.talkTo("Sứ Giả VIP").getInputCell(6), -1, "Câu hỏi VIP"));
        GridList answers = Play.window(15).getInputCell(2);
        // Bạc is read before answering, so the wait checks a rise of exactly 50.
        int silver = player.getStat(13);
        Play.tapAt(Play.row(answers, -1, "Phong Vân Trấn"));
        Play.waitFor("the right answer's Bạc", () -> player.getStat(13) == silver + 50);
        Play.tap(14, 2);
        Play.window(15);
        Screen.closeAll();
        Play.tapAt(Play.row(Play.talkTo("Sứ Giả VIP").getInputCell(6), -1, "Nhập mã quà"));
        Play.submit("Nhập", "nhamma");
        // A wrong code comes first; the envoy is talked to again afterwards, once the message is
        // dismissed.
        assertEquals("Mã quà tặng không đúng!", Play.message());
        Play.key(-7);
        Play.tapAt(Play.row(Play.talkTo("Sứ Giả VIP").getInputCell(6), -1, "Nhập mã quà"));
        Play.submit("Nhập", "tanthu");
        assertEquals("Thao tác thành công, hãy vào hòm thư nhận thưởng!", Play.message());
    }
}
