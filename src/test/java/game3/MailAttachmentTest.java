package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Attachments: a mail written with items picked from the bag (window 96) and an asking price,
 * the items leaving the bag; a trade mail's items shown (55, with their count), an item's details
 * asked, and, its price paid, in the bag.
 */
public class MailAttachmentTest {

    @Test
    public void itemsLeaveWithTheMailAndArriveWhenTheirPriceIsPaid() throws Exception {
        Play.start();
        Play.enterWorld("thuongnhan");
        Player4 player = ActionDispatcher2.player;
        ChatTest.functions(11204);
        Play.tapAt(MailTest.row(Play.window(43).getInputCell(1), 11271));
        Screen compose = Play.window(54);
        Play.tapAt(compose.getInputCell(1).childAt(0));
        Screen picker = Play.window(96);
        GridList bag = picker.getInputCell(34);
        // Cell 29 is empty, so the next attach is refused before anything is sent.
        Play.tapAt(bag.childAt(29));                  // an empty cell
        Play.tap(96, 38);
        assertEquals("Bạn chưa chọn vật phẩm thao tác!", Play.message());
        // Closes the message until the picker is on top again.
        MailTest.back(96);
        Play.tapAt(bag.childAt(2));                   // Bình Máu, 5 of them
        assertTrue(Play.text(picker.findWidget(9602)).contains("Bình Máu"));   // its text, not the first cell's Thiết Kiếm
        Play.tap(96, 38);
        // Asked because the stack holds more than one; 2 of the 5 are attached.
        Play.submit("Số lượng vật phẩm đính kèm", "2");
        Play.window(54);
        assertEquals("Bình Máu", ((TextWidget) ((LayoutGroup) compose.getInputCell(1).childAt(0)).findChild(13)).getText());
        // A non-null countFont shows that a count is drawn on the icon.
        java.lang.reflect.Field font = BadgeSprite.class.getDeclaredField("countFont");
        font.setAccessible(true);
        assertNotNull(font.get(((LayoutGroup) compose.getInputCell(1).childAt(0)).findChild(12)));   // its count 2 drawn on its icon
        Play.tapAt(compose.getInputCell(1).childAt(1));
        Play.tapAt(Play.window(96).getInputCell(34).childAt(0));   // Thiết Kiếm, one: no count asked
        Play.tap(96, 38);
        Play.window(54);
        assertEquals("Thiết Kiếm", ((TextWidget) ((LayoutGroup) compose.getInputCell(1).childAt(1)).findChild(13)).getText());
        Play.tap(54, 5);
        Play.submit("Người nhận", "MộDung");
        Play.tap(54, 2);
        Play.submit("Tiền trả phí", "0", "10");
        Play.tap(54, 10);
        assertTrue(Play.message().startsWith("Gửi thư thành công!"));
        // 5 potions less the 2 attached leave 3 at slot 32. The sword's slot 30 is empty.
        assertEquals(3, player.inventory.getItem(32).grade);
        assertNull(player.inventory.getItem(30));
        // Flag 2048 is cleared once the mail is sent.
        assertEquals(0, player.inventory.getItem(32).flags & 2048);    // no longer shown as attached

        // the trade mail of the other character (under his answer): 2 Hồng Bảo Thạch for 300 Bạc,
        // paid from the gift below it
        MailMessage trade = MailTest.read(TradeMailTest.folder(11273), 1);
        LayoutGroup shown = (LayoutGroup) Play.window(55).getInputCell(5501).childAt(0);
        assertEquals("Hồng Bảo Thạch", ((TextWidget) shown.findByKind(5507)).getText());
        assertNotNull(font.get(shown.findByKind(5506)));               // its count 2 drawn on its icon
        Play.tapAt(shown.findByKind(5507));            // a tap on its name: its details (11034)
        assertEquals("Hồng Bảo Thạch", ((TextWidget) Play.window(7).findWidget(1)).getText());
        assertTrue(Play.message().contains("Khảm vào trang bị"));
        MailTest.back(44);
        MailTest.read(Play.window(44), 2);
        MailTest.command("Lấy đính kèm");
        // Stat 13 is the money; the gift raises it above 0 so the trade's price can be paid.
        Play.waitFor("the gift", () -> player.getStat(13) > 0);
        MailTest.back(44);
        // Row 1 must still be the trade mail after the gift's mail was read.
        assertEquals(trade.getContent(), MailTest.read(Play.window(44), 1).getContent());
        MailTest.command("Lấy đính kèm");
        // Confirms paying the trade's price.
        Play.tap(14, 2);
        Play.waitFor("the gems", () -> player.inventory.getItem(34).grade == 7);
    }
}
