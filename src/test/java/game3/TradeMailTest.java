package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A trade mail: taking what a mail brings by paying its asking price (11011); a trade mail
 * written with a gift and a price, which the other character pays, the price coming back as a
 * confirmation.
 */
public class TradeMailTest {

    /**
     * Goes back to the folder list first, since a row id is looked up in window 43.
     */
    static Screen folder(int row) throws Exception {
        MailTest.back(43);
        Play.tapAt(MailTest.row(Play.window(43).getInputCell(1), row));
        return Play.window(44);
    }

    @Test
    public void thePriceIsPaidFromWhatTheGiftBrought() throws Exception {
        Play.start();
        Play.enterWorld("tieuthuy");
        Player4 player = ActionDispatcher2.player;
        ChatTest.functions(11204);
        MailMessage trade = MailTest.read(folder(11273), 0);
        assertEquals(300, trade.silverFee);

        MailTest.back(44);
        MailTest.read(Play.window(44), 1);
        MailTest.command("Lấy đính kèm");
        // The gift brings Bạc (stat 13) to 5500.
        Play.waitFor("the gift", () -> player.getStat(13) == 5500);
        MailTest.back(44);
        MailTest.read(Play.window(44), 0);
        MailTest.command("Lấy đính kèm");
        Play.tap(14, 2);
        // Paying the 300 asked leaves 5500 - 300 = 5200.
        Play.waitFor("the price paid", () -> player.getStat(13) == 5200 && player.getStat(11) == 20);

        // a trade mail to the other character: 5 KNB given, 50 Bạc asked
        MailTest.back(43);
        Play.tapAt(MailTest.row(Play.window(43).getInputCell(1), 11271));
        Play.tap(54, 5);
        Play.submit("Người nhận", "MộDung");
        Play.tap(54, 7);
        Play.submit("Tặng tiền", "5", "0");
        Play.tap(54, 2);
        Play.submit("Tiền trả phí", "0", "50");
        Play.tap(54, 10);
        assertTrue(Play.message().startsWith("Gửi thư thành công!"));
        // Sending gives away the 5 KNB: stat 11 drops from 20 to 15.
        assertEquals(15, player.getStat(11));
        MailMessage paid = MailTest.read(folder(11278), 0);
        assertEquals(50, paid.silverGift);
        MailTest.command("Lấy đính kèm");
        // The 50 Bạc paid back lifts 5200 to 5250, and KNB stays at 15.
        Play.waitFor("the price", () -> player.getStat(13) == 5250 && player.getStat(11) == 15);
    }
}
