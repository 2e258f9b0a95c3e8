package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The envoy Sứ Giả Đổi Điểm (talk window 46): his points shops (window 201, kinds 1-3), where
 * points buy an item, and the character market (window 204), where a character other players sell
 * is bought for KNB, its pets seen (window 61); one's own characters (window 203) are put up for
 * sale there and taken off.
 */
public class ExchangeTest {

    /** The envoy's service of that row (0-2 the points shops, 3 the character market, 4 one's own). */
    static void service(int row) throws InterruptedException {
        // The talk is opened anew on each call; the rows of its cell 6 are the services listed
        // above.
        Play.tapAt(Play.talkTo("Sứ Giả Đổi Điểm").getInputCell(6).childAt(row));
    }

    static String name(Screen window, int list, int row, int label) {
        // Label in the given row of list cell; the casts assume the row is a LayoutGroup and the
        // label a TextWidget.
        return ((TextWidget) ((LayoutGroup) window.getInputCell(list).childAt(row)).findChild(label)).getText();
    }

    /** A tap on the button of one's own character in that row of window 203 (Treo bán or Hạ nhân vật). */
    static void sellOrWithdraw(int row) throws InterruptedException {
        // Child 0 of 30008 is the one button whose action switches between selling and taking off,
        // so the same call does both.
        Play.tapAt(((LayoutGroup) ((LayoutGroup) Play.window(203).getInputCell(20301).childAt(row)).findChild(30008)).childAt(0));
    }

    @Test
    public void honourPointsBuyAnArmour() throws Exception {
        Play.inWorld("doidiem");
        service(0);
        Screen shop = Play.window(201);
        assertEquals("Tiệm Điểm", ((TextWidget) shop.findWidget(20101)).getText());
        assertEquals("Thiết Giáp", name(shop, 20102, 1, 918));
        Play.tapAt(shop.getInputCell(20102).childAt(1));
        Play.tap(201, 11187);
        Play.tap(14, 2);
        Play.waitFor("the armour", () -> ItemsTest.bag().findItemByCode(105) != null);
        // Worked: 100 honour points − 80 for Thiết Giáp = 20.
        assertEquals(20, ActionDispatcher2.player.honorPoints);
        assertEquals("Tích điểm đổi vật phẩm thành công!", Play.message());
        ActionDispatcher2.player.refreshState();           // as after a fight: the armour has no time to run out
        assertTrue(ItemsTest.bag().findItemByCode(105) != null);
        // a gem joins the stack of five a new character holds (slot 34), as on the stand-in
        Play.key(-7);
        Play.tapAt(Play.window(201).getInputCell(20102).childAt(0));
        Play.tap(201, 11187);
        // The gem stacks, so a count is asked; 1 more brings slot 34 from 5 to 6.
        Play.submit("Đổi tích điểm", "1");
        Play.tap(14, 2);
        Play.window(7);                                     // its message, the gem in the bag
        assertEquals(6, ItemsTest.bag().getItem(34).grade);
    }

    @Test
    public void tooFewPointsNoCountOrNoKnbAreRefused() throws Exception {
        Play.inWorld("tuchoi");
        // the Thiên Khôn shop: Long Đao costs 50 of the 20 points a character has
        service(2);
        Play.tapAt(Play.window(201).getInputCell(20102).childAt(1));
        Play.tap(201, 11187);
        Play.tap(14, 2);
        assertEquals("Điểm khiêu chiến Thiên Khôn không đủ, cần 50!", Play.message());
        Play.key(-7);
        // ore stacks, so the count is asked; none is refused before the question
        Play.tapAt(Play.window(201).getInputCell(20102).childAt(0));
        Play.tap(201, 11187);
        Play.submit("Đổi tích điểm", "0");
        assertEquals("Số lượng vật phẩm không thể nhỏ hơn 1!", Play.message());
        Screen.closeAll();
        // the market: a character costs KNB, which comes from recharge only
        service(3);
        Screen market = Play.window(204);
        // Built from text 177 and building cost name 1, so the check follows the text tables
        // rather than a fixed string.
        assertEquals("TiêuPhong(" + ScreenUtil.fillPlaceholder(TextTables.getText(177), "12")
                + GameData.getBuildingCostName(1) + ")", name(market, 20408, 0, 20410));
        assertEquals("300", name(market, 20408, 0, 20411));        // its price
        Play.tap(204, 20401);
        Play.tapAt(Play.window(13).getInputCell(2).childAt(0));
        Play.tap(14, 2);
        // The refusal is known by its 14 children and its text, since no window number is waited
        // for.
        Play.waitFor("the refusal", () -> Screen.topWindow().getChildCount() == 14
                && "Tiền không đủ".equals(((TextWidget) Screen.topWindow().findWidget(4)).getText()));
        // Stat 11, the KNB, stays 0: nothing is taken on a refusal.
        assertEquals(0, ActionDispatcher2.player.getStat(11));
        // its menu's "Xem trân thú" (11049 type 4): the pets of the character for sale, window 61
        Screen.closeAll();
        service(3);
        Play.tapAt(Play.window(204).getInputCell(20408).childAt(0));
        // The menu row is picked by text 204 so the check follows the tables' wording.
        SocialTest.menu(TextTables.getText(204));
        assertEquals("Linh Hồ", name(Play.window(61), 6101, 0, 30001));
        assertEquals(ScreenUtil.fillPlaceholder(TextTables.getText(177), "1") + GameData.getJobName((byte) 0),
                name(Play.window(61), 6101, 0, 30004));     // its level, as its item in that character's bag
        // the pet's "C.Tiết" (11049 type 5): its details (Sức) in the pet window
        Play.tapAt(((LayoutGroup) ((LayoutGroup) Play.window(61).getInputCell(6101).childAt(0)).findChild(30008)).childAt(1));
        assertEquals("12", ((TextWidget) Play.window(52).findWidget(24)).getText());
        // the character played is not sold
        Screen.closeAll();
        service(4);
        sellOrWithdraw(0);
        // The prompt's title ends in a space and is matched as it stands.
        Play.submit("Bán nhân vật ", "100");
        Play.tap(14, 2);
        assertEquals("Không thể bán nhân vật đang chơi!", Play.message());
    }

    @Test
    public void knbBuysACharacter() throws Exception {
        Play.inWorld("muanv");
        // behind the recharge: the test's own call gives 200 KNB on the stand-in and the client,
        // the price of VươngNgữYên (none is left for the refusals' test)
        java.lang.reflect.Method knb = Class.forName("server.Mail").getDeclaredMethod("money", int.class);
        knb.setAccessible(true);
        int[] money = (int[]) knb.invoke(null, ActionDispatcher2.player.objectId);
        // Index 0 pairs with slot 11, the KNB, as ForgeTest pairs index 1 with slot 12; server and
        // client must agree on 200.
        money[0] = 200;
        ActionDispatcher2.player.setSlot(11, 200, null);
        service(3);
        Screen market = Play.window(204);
        // in the order "Giá thấp tới cao": VươngNgữYên's 200 before TiêuPhong's 300
        Play.tap(204, 20406);
        NationTest.choose(16, 2, "Giá thấp tới cao");
        // The sort comes back from the server, so the first row is waited for rather than read at
        // once.
        Play.waitFor("the cheaper first", () -> name(market, 20408, 0, 20410).startsWith("VươngNgữYên"));
        // Worked: each price sits at row x + 2 + 101 + 4, 107 pixels right of its row.
        for (int i = 0; i < 4; i++) {                       // each name its 101 pixels, the prices at one x
            LayoutGroup row = (LayoutGroup) market.getInputCell(20408).childAt(i);
            assertEquals(101, row.findChild(20410).getWidth());
            assertEquals(row.getX() + 2 + 101 + 4, row.findChild(20411).getX());
        }
        Play.tap(204, 20401);
        Play.tapAt(Play.window(13).getInputCell(2).childAt(0));
        Play.tap(14, 2);
        // Worked: 200 − 200 = 0 KNB left after the purchase.
        Play.waitFor("the KNB paid", () -> ActionDispatcher2.player.getStat(11) == 0);
        // Member 1 of the browser's owner gone means the bought character left the market's list.
        Play.waitFor("the list without it", () -> ((PageBrowser) market.getUserData()).getOwner().getMember(1) == null);
        assertTrue(Play.message().startsWith("Đã thành công mua nhân vật"));
        // one's own characters: the one bought is put up for sale, then taken off
        Screen.closeAll();
        service(4);
        Screen mine = Play.window(203);
        // Row 0 is the character played, which cannot be sold; row 1 is the one just bought.
        assertEquals("VươngNgữYên", name(mine, 20301, 1, 30001));
        sellOrWithdraw(1);
        Play.submit("Bán nhân vật ", "300");
        Play.tap(14, 2);
        Play.waitFor("for sale", () -> "Đang treo bán".equals(name(mine, 20301, 1, 11192)));
        assertEquals("300", name(mine, 20301, 1, 11193));
        // The same button now takes it off; no price is asked, only the confirm.
        sellOrWithdraw(1);
        Play.tap(14, 2);
        Play.waitFor("off sale", () -> "Chưa bán".equals(name(mine, 20301, 1, 11192)));
    }
}
