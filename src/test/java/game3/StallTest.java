package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stalls: HưTrúc's (the traveller), from the players around and his menu ("Xem"); a piece
 * bought from it (12011) lands in a free bag slot and leaves the stall, the pet on it shown
 * (15512), gems bought are put up
 * from their new slot; then the player's own
 * stall set up from the bag, its sale record and its end.
 */
public class StallTest {

    @Test
    public void buyFromAnotherStall() throws Exception {
        Play.start();
        Play.enterWorld("sapban");
        Player4 player = ActionDispatcher2.player;
        Inventory bag = ItemsTest.bag();
        Play.waitFor("the map", () -> Screen.topWindow() == null);
        Play.waitFor("the traveller", () -> ActionDispatcher2.getSession(900003) != null);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11210));
        Play.tapAt(SocialTest.row(Play.window(73), 7302, "HưTrúc"));
        // "Xem" 11007 (11010 has the same label)
        GridList menu = Play.window(13).getInputCell(2);
        // The menu's value holds the row ids in row order. Looking a row up by id picks 11007 even
        // though 11010 shows the same text. An absent id gives index -1.
        Play.tapAt(menu.childAt(((java.util.Vector) menu.getValue()).indexOf(new Integer(11007))));

        Screen stall = Play.window(42);
        assertEquals(1, stall.getMode());
        Play.waitFor("the stall's goods", () -> "Thiết Giáp".equals(ShopTest.name(stall, 1)));
        assertEquals("Hồng Bảo Thạch", ShopTest.name(stall, 0));
        // Slot 41 is read before the purchase, so the check below proves the armour went to a free
        // slot and did not replace it.
        Item3 worn = bag.getItem(41);
        ShopTest.choose(stall, 1, TextTables.getText(62));
        Play.waitFor("the armour bought", () -> bag.findItemByCode(105) != null);
        assertEquals(4900, player.getStat(13));
        assertEquals(worn, bag.getItem(41));
        assertEquals("Linh Hồ", ShopTest.name(stall, 1));
        // The bought row leaves the stall and the rest move up. Linh Hồ, which was below the
        // armour, is now at index 1, and two goods remain.
        assertEquals(2, stall.getWindowData().items.size());
        // the pet on it: its details (15512 of type 1, his id and its slot) in the pet window
        ShopTest.choose(stall, 1, TextTables.getText(79));
        assertEquals("Linh Hồ", ((TextWidget) Play.window(52).findWidget(52)).getText());
        // two gems bought go into a new slot (39) on both sides, so they can be put up from it
        Play.key(-7);
        ShopTest.choose(stall, 0, TextTables.getText(62));
        Play.submit("Bảng vật phẩm tiệm mua vào ", "2");
        Play.waitFor("the gems bought", () -> bag.getItem(39) != null);
        // Four presses back out of the open windows; the wait below confirms none remains.
        Play.key(-7);
        Play.key(-7);
        Play.key(-7);
        Play.key(-7);

        // the player's own stall: two gems put up for 20 Bạc each on the bag's tab B.Bán, the
        // stall set up under a typed name (12007), its sale record (12012)
        Play.waitFor("the map again", () -> Screen.topWindow() == null);
        Screen own = ItemsTest.openBag();
        Play.tapAt(own.getInputCell(240).childAt(1));
        ItemsTest.itemMenu(39, 11107);
        ActionForm price = Play.form("Bảng bày bán bán ra");
        ((javax.microedition.lcdui.ChoiceGroup) price.get(1)).setSelectedIndex(1, true);
        Play.submit("Bảng bày bán bán ra", "20", "2");
        Play.waitFor("the gems put up", () -> own.getInputCell(41).childAt(0).getValue() != null);
        // silverCost is the price of one piece: 20, although two are put up.
        assertEquals(20, ((ShopItem) ActionDispatcher2.candidates.elementAt(0)).silverCost);
        Play.tap(2, 43);
        Play.submit("Bày bán", "Sạp của ta");
        // isSpecial is polled as the sign that the stall is up.
        Play.waitFor("the stall set up", player::isSpecial);
        assertEquals("Sạp của ta", player.stallName);
        Play.key(-7);
        Play.tap(2, 38);
        // With nothing sold yet, the sale record only answers with this message.
        assertEquals("Vật phẩm tiệm của mi vẫn chưa bán!", Play.message());
        Play.key(-7);
        // the button reads "Ngừng" now; tapped, the stall ends (12008) and the seller walks again
        assertEquals("Ngừng", ((TextWidget) Play.window(2).findWidget(43)).getText());
        Play.tap(2, 43);
        assertEquals("Thời gian bày hàng không bán được vật phẩm!", Play.message());
        // Once the stall ends the player can act again, and the gems stay in slot 39 with no trade
        // restriction.
        assertTrue(player.canAct());
        assertFalse(bag.getItem(39).isTradeRestricted());
    }
}
