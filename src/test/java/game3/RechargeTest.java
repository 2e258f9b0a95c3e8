package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Recharge from the system menu: the recharge record (nothing recharged, its gift refused with the
 * offer to recharge, its achievements, whose "Nạp thẻ " leads on), the pay channels of the stand-in's reply, a channel's card
 * offers, a card typed into the offer's form, the web channel's pay link, and billing's answer,
 * which is always "not paid".
 */
public class RechargeTest {

    @Test
    public void aCardOfAChosenOfferIsAnsweredNotPaid() throws Exception {
        Play.start();
        Play.enterWorld("napthe");
        Play.leaveWorld("Nạp thẻ");
        // the recharge record first (116): nothing recharged, its gift claimed: the offer to
        // recharge (declined); its achievements (115) not reached, the first's "Nạp thẻ " taken
        assertEquals("0 VND", ((TextWidget) Play.window(116).findWidget(11606)).getText());
        Play.tap(116, 11608);
        // Button 3 of dialog 14 declines the offer to recharge.
        Play.tap(14, 3);
        Play.tap(116, 11320);
        LayoutGroup first = (LayoutGroup) Play.window(115).getInputCell(11501).childAt(0);
        // The title carries colour markup, so the expected text is built with the same colorize
        // call.
        assertEquals(ColorText.colorize("Nạp lần đầu(Nạp 1 thẻ)", 16765054), ((TextWidget) first.findChild(11503)).getText());
        Play.tapAt(first);
        LoginRewardTest.pick(Play.window(15), "Nạp thẻ ");
        GridList channels = Play.window(102).getInputCell(10201);
        assertEquals(3, channels.childCount());
        assertEquals("Thẻ Viettel", ((TextWidget) ((LayoutGroup) channels.childAt(0)).findChild(10203)).getText());
        Play.tapAt(channels.childAt(0));

        // The offers replace the channels in the same window 102, and a new list object marks
        // their arrival.
        Play.waitFor("the offers", () -> Screen.topWindow().getInputCell(10201) != channels);
        GridList offers = Play.window(102).getInputCell(10201);
        assertEquals(2, offers.childCount());
        Play.tapAt(offers.childAt(1));
        Play.submit("Nạp -50.000đ", "12345678901", "98765432");
        assertEquals("Thẻ chưa được thanh toán, nạp thẻ thất bại!", Play.message());
        // the web channel asks for a pay link (17002 with its define id): not paid either
        Play.key(-7);
        Play.key(-7);
        // Backing out restores the very list object of the channels, which the tap below still
        // indexes.
        Play.waitFor("the channels", () -> Screen.topWindow().getInputCell(10201) == channels);
        // The third channel is the web one: it has no form, and the answer follows the tap.
        Play.tapAt(channels.childAt(2));
        assertEquals("Thẻ chưa được thanh toán, nạp thẻ thất bại!", Play.message());
    }
}
