package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Writing a mail: no receiver is refused by the client, a receiver nobody is by the server. */
public class MailRefusalTest {

    @Test
    public void aMailNeedsAReceiverWhoExists() throws Exception {
        Play.start();
        Play.enterWorld("vodanh");
        ChatTest.functions(11204);
        Play.tapAt(MailTest.row(Play.window(43).getInputCell(1), 11271));
        Play.tap(54, 9);
        Play.submit("Nội dung thư", "Ai đó?");
        // No receiver is set, so the client refuses before sending.
        Play.tap(54, 10);
        assertEquals("Người nhận không thể trống!", Play.message());
        // Closes the message, leaving the compose window on top.
        MailTest.back(54);
        Play.tap(54, 5);
        Play.submit("Người nhận", "KhôngAi");
        // This time the mail is sent, and the server refuses the unknown name.
        Play.tap(54, 10);
        assertEquals("Người nhận không tồn tại!", Play.message());
    }
}
