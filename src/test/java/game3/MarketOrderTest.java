package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The market's purchase orders: on the tab C.Ứng a piece of the bag sold to the best order for
 * its code (MộDung's, 12 Bạc a gem), a piece no order wants refused with the stand-in's text; on
 * the tab T.Mua the player's own orders (none).
 */
public class MarketOrderTest {

    @Test
    public void sellToTheBestOrder() throws Exception {
        Play.inWorld("cungung");
        Player4 player = ActionDispatcher2.player;
        Inventory bag = ItemsTest.bag();
        Play.talkTo("Chủ Tiệm");            // on the way: from the entry the keeper is out of reach
        Play.key(-7);
        ForgeTest.talk("Chủ Chợ");
        Screen market = Play.window(207);
        // Silver is read before the sale: 3 gems at 12 Bạc must add 36.
        int silver = player.getStat(13);

        // C.Ứng shows the others' orders of the first kind (none for swords); Túi goes back to the bag
        Play.tapAt(market.getInputCell(240).childAt(2));
        // Label 6815 reads Túi once the kind's orders are shown; tapping it brings back the bag's
        // cells.
        Play.waitFor("the kind's orders", () -> "Túi".equals(((TextWidget) market.findWidget(6815)).getText()));
        Play.tapAt(market.findWidget(6815));

        // C.Ứng: three of the five gems (the form asks how many), sold at 12 Bạc each
        Play.waitFor("the bag's cells", () -> market.getInputCell(34).childAt(4).getValue() != null);
        Play.tapAt(market.getInputCell(34).childAt(4));
        Play.window(4);
        Play.key(-7);
        Play.tapAt(market.findWidget(38));
        Play.submit("Sở G.Dịch", "3");
        Play.waitFor("the gems sold", () -> bag.countOf(301) == 2);
        // 3 × 12 Bạc = 36.
        assertEquals(silver + 36, player.getStat(13));
        // The message names the count sold.
        assertTrue(ItemsTest.messageText(), ItemsTest.messageText().contains("3 cái"));
        Play.key(-7);

        // the sword: no order wants it, refused, still in the bag
        Play.tapAt(market.getInputCell(34).childAt(0));
        Play.window(4);
        Play.key(-7);
        Play.tapAt(market.findWidget(38));
        assertEquals("Không có đơn hàng thu mua vật phẩm này!", ItemsTest.messageText());
        // The sword, code 101, is still one in the bag.
        assertEquals(1, bag.countOf(101));
        Play.key(-7);

        // T.Mua: the player's own orders, none
        Play.tapAt(market.getInputCell(240).childAt(3));
        Play.waitFor("no order", () -> "Không có vật phẩm".equals(((TextWidget) ((LayoutGroup) market
                .getInputCell(6825).childAt(0)).findByKind(6809)).getText()));
    }

    @Test
    public void placeAnOrder() throws Exception {
        Play.inWorld("cungung");
        Player4 player = ActionDispatcher2.player;
        Play.talkTo("Chủ Tiệm");
        Play.key(-7);
        ForgeTest.talk("Chủ Chợ");
        Screen market = Play.window(207);
        // Both are read before the order: the price is paid at once, and the ores arrive later.
        int silver = player.getStat(13), ores = ItemsTest.bag().countOf(401);

        // T.Mua opens on the first kind's pieces; Chọn lại goes back to the kinds, Vật liệu is chosen
        Play.tapAt(market.getInputCell(240).childAt(3));
        Play.waitFor("the swords", () -> "Thiết Kiếm".equals(name(market, 4212, 4218)));
        Play.tapAt(market.findWidget(4210));
        // Cell 11 of the kinds list is Vật liệu.
        Play.tapAt(market.getInputCell(6818).childAt(11));
        Play.waitFor("the materials", () -> "Quặng Sắt".equals(name(market, 4212, 4218)));

        // four ores at 5 Bạc: paid at once, MộDung supplies the two he holds
        Play.tapAt(market.getInputCell(4212).childAt(0));
        Play.tapAt(market.findWidget(4211));
        // 5 Bạc each for 4 ores; 4 × 5 = 20 is paid on placing.
        Play.submit("Purchase", "0", "5", "4");
        Play.waitFor("paid", () -> player.getStat(13) == silver - 20);
        Play.key(-7);
        Play.tapAt(market.findWidget(4210));
        Play.waitFor("the order", () -> "Quặng Sắt".equals(name(market, 6825, 6809)));
        // 2 of the 4 ordered are supplied.
        assertEquals("2/4", ((TextWidget) market.findWidget(6821)).getText());

        // Lấy đơn hàng: the two ores in the bag; Hủy đơn hàng drops it; with none left, refused
        Play.tapAt(market.getInputCell(6826).childAt(0));
        // The two supplied ores are added to the ore count read before the order.
        Play.waitFor("the ores", () -> ItemsTest.bag().countOf(401) == ores + 2);
        Play.key(-7);
        Play.tapAt(market.getInputCell(6826).childAt(1));
        Play.waitFor("no order", () -> "Không có vật phẩm".equals(name(market, 6825, 6809)));
        // With no order left, Lấy đơn hàng is refused before anything is sent.
        Play.tapAt(market.getInputCell(6826).childAt(0));
        assertEquals("Không có vật phẩm lựa chọn", ItemsTest.messageText());
    }

    /**
     * The text of label in the first row of list.
     */
    private static String name(Screen market, int list, int label) {
        return ((TextWidget) ((LayoutGroup) market.getInputCell(list).childAt(0)).findByKind(label)).getText();
    }
}
