package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The market's tab T.bán (no level gate, unlike the bag's): a piece of the bag put up, shown
 * among the player's listings, taken down; an empty cell put up refused with the game's message.
 */
public class MarketListingTest {

    @Test
    public void listAndTakeDown() throws Exception {
        Play.start();
        Play.enterWorld("treoban");
        Inventory bag = ItemsTest.bag();
        Play.talkTo("Chủ Tiệm");            // on the way: from the entry the keeper is out of reach
        Play.key(-7);
        ForgeTest.talk("Chủ Chợ");
        Screen market = Play.window(207);

        // the tab T.bán: the bag's cells, nothing up yet
        Play.tapAt(market.getInputCell(240).childAt(1));
        // The bag's cells fill after the tab opens, so cell 4 is polled.
        Play.waitFor("the bag's cells", () -> market.getInputCell(34).childAt(4).getValue() != null);
        GridList listed = market.getInputCell(41);
        assertEquals(null, listed.childAt(0).getValue());

        // an empty cell chosen: refused with the game's message, nothing sent
        Play.tapAt(market.getInputCell(34).childAt(20));
        Play.tapAt(market.findWidget(38));
        assertEquals("Chưa chọn vật phẩm treo bán!", ItemsTest.messageText());
        Play.key(-7);

        // three of the five gems up for 40 Bạc in all (the form asks the count, at most 5)
        Play.tapAt(market.getInputCell(34).childAt(4));
        // Tapping a cell opens the item menu 4, which is closed; the cell stays chosen for button
        // 38.
        Play.window(4);
        Play.key(-7);
        Play.tapAt(market.findWidget(38));
        // Field 2's label carries the stack's size, 5, as the most that can be put up.
        assertTrue(((TextField) Play.form("Bảng treo bán (Nhập tổng giá)").get(2)).getLabel().contains("5"));
        // 40 Bạc is the total price for the 3 gems.
        Play.submit("Bảng treo bán (Nhập tổng giá)", "0", "40", "3");
        Play.waitFor("the listing shown", () -> listed.childAt(0).getValue() != null);
        ShopItem up = (ShopItem) listed.childAt(0).getValue();
        // grade is the count put up, and silverCost is the total, not a price per gem.
        assertEquals(3, up.grade);
        assertEquals(40, up.silverCost);
        // 5 gems less the 3 put up leave 2 in the bag.
        assertEquals(2, bag.countOf(301));
        Play.key(-7);

        // taken down: the gems back in the bag, the listing gone
        Play.tapAt(listed.childAt(0));
        Play.window(4);
        Play.key(-7);
        // Button 43 takes down the chosen listing.
        Play.tapAt(market.findWidget(43));
        Play.waitFor("the gems back", () -> bag.countOf(301) == 5);
        Play.waitFor("the listing gone", () -> listed.childAt(0).getValue() == null);
    }
}
