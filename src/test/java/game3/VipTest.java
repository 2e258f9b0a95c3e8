package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * VIP from the HUD's menu (11302): the VIP text and the stand-in's offers; an offer the player
 * cannot pay for is refused ("Tiền không đủ"), and the game offers the recharge window instead.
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
        Play.waitFor("the refusal", () -> Screen.topWindow().getChildCount() == 14
                && "Tiền không đủ".equals(((TextWidget) Screen.topWindow().findWidget(4)).getText()));
        Play.tap(14, 2);
        assertEquals(3, Play.window(102).getInputCell(10201).childCount());
    }
}
