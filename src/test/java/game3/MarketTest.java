package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The market from its keeper: the listings, browsing by kind, buying one, and a purchase the
 * money does not cover refused before it is sent; the kinds of the tabs C.Ứng and T.Mua.
 */
public class MarketTest {

    /**
     * Reads the name from the child of kind 4218 in a row of list 20704. A row with no listing
     * reads "", and the waits below rely on that to see the list shrink.
     */
    static String name(Screen market, int row) {
        return ((TextWidget) ((LayoutGroup) market.getInputCell(20704).childAt(row)).findByKind(4218)).getText();
    }

    /** Taps a listing and then the market's Mua (20708, on the panel tab Mua shows); dialog 14 asks next. */
    static void buy(Screen market, int row) throws InterruptedException {
        Play.tapAt(market.getInputCell(20704).childAt(row));
        Play.tapAt(market.findWidget(20708));
    }

    @Test
    public void browseAndBuy() throws Exception {
        Play.start();
        Play.enterWorld("chotroi");
        Player4 player = ActionDispatcher2.player;
        Inventory bag = ItemsTest.bag();

        // the client learns its money from a reply that carries it: one gem sold to the shop
        ForgeTest.talk("Chủ Tiệm");
        Screen shop = Play.window(42);
        Play.tapAt(shop.getInputCell(240).childAt(1));
        // Row 0 reading Thiết Kiếm shows the bag's list has arrived. Choosing row 4 before that
        // would act on a list not yet filled.
        Play.waitFor("the bag's items", () -> "Thiết Kiếm".equals(ShopTest.name(shop, 0)));
        ShopTest.choose(shop, 4, TextTables.getText(63));
        // Every later money check counts from 5001 (5001 − 150 = 4851 after the armour).
        Play.waitFor("the gem sold", () -> player.getStat(13) == 5001);
        // Two backs leave the shop before the keeper is spoken to.
        Play.key(-7);
        Play.key(-7);

        // the keeper opens the market: MộDung's three pieces
        ForgeTest.talk("Chủ Chợ");
        Screen market = Play.window(207);
        Play.waitFor("the listings", () -> "Hồng Bảo Thạch".equals(name(market, 0)));
        assertEquals("Thiết Giáp", name(market, 1));
        assertEquals("Thiết Kiếm", name(market, 2));
        // the chosen piece (the first) named whole, its price as tall as its text, set lower by a quarter of its width
        AnimSprite price = (AnimSprite) market.findWidget(4206);
        assertTrue(CardTest.fits(market.findWidget(4209)) && "30 X 3".equals(price.getText()));
        // The quarter uses integer division: a frame 30 wide adds 30 / 4 = 7, so a font 12 high
        // needs a price at least 17 tall; the − 2 leaves slack.
        assertTrue(price.getHeight() >= price.font.getHeight() + price.frameWidth() / 4 - 2);

        // by kind: Hộ giáp (the picker's ninth row) leaves the armour alone
        Play.tapAt(market.findWidget(15005));
        Play.tapAt(Play.window(16).getInputCell(2).childAt(8));
        // The empty second row proves the filter left one listing rather than only reordering
        // them.
        Play.waitFor("the armour alone", () -> "Thiết Giáp".equals(name(market, 0)) && "".equals(name(market, 1)));

        // buying it: 150 Bạc, the piece in the bag, the listing gone; the 40 KNB that the test's
        // own call gives (on the stand-in and the client) stay
        java.lang.reflect.Method purse = Class.forName("server.Mail").getDeclaredMethod("money", int.class);
        purse.setAccessible(true);
        ((int[]) purse.invoke(null, player.objectId))[0] = 40;
        // Slot 11 is set to the same 40, so both sides start equal.
        player.setSlot(11, 40, null);
        buy(market, 0);
        Play.tap(14, 2);
        Play.waitFor("the armour bought", () -> bag.countOf(105) == 1);
        // The armour costs 150 Bạc: 5001 − 150 = 4851.
        assertEquals(4851, player.getStat(13));
        // KNB is untouched, since this piece is paid in Bạc only.
        assertEquals(40, player.getStat(11));
        Play.waitFor("the listing gone", () -> "".equals(name(market, 0)));

        // all kinds again; Thiết Kiếm costs 8000: refused by the client, nothing sent
        Play.tapAt(market.findWidget(15005));
        Play.tapAt(Play.window(16).getInputCell(2).childAt(0));
        Play.waitFor("all kinds", () -> "Thiết Kiếm".equals(name(market, 1)));
        buy(market, 1);
        // The refusal is only a message. The unchanged 4851 below shows nothing was charged.
        assertTrue(ItemsTest.messageText(), ItemsTest.messageText().contains("không đủ"));
        assertEquals(4851, player.getStat(13));
        Play.key(-7);

        // C.Ứng and T.Mua (each opens on a kind's list; Túi 6815, Chọn lại 4210 back to the kinds):
        // the heading names the kind tapped (Khảm, the cell of slot 10; Pháp khí, of slot 13)
        Play.tapAt(market.getInputCell(240).childAt(2));
        Play.tapAt(market.findWidget(6815));
        Play.tapAt(market.getInputCell(6818).childAt(10));
        Play.waitFor("Khảm", () -> "Khảm".equals(((TextWidget) market.findWidget(20703)).getText()));
        Play.tapAt(market.getInputCell(240).childAt(3));
        Play.tapAt(market.findWidget(4210));
        Play.tapAt(market.getInputCell(6818).childAt(6));
        Play.waitFor("Pháp khí", () -> "Pháp khí".equals(((TextWidget) market.findWidget(20702)).getText()));
    }
}
