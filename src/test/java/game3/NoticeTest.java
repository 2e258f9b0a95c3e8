package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The notice the stand-in pushes when a character enters the world goes to the message board. */
public class NoticeTest {

    @Test
    public void theNoticeIsOnTheBoardAndInTheChatLog() throws Exception {
        Play.start();
        Play.enterWorld("thongbao");
        // At least two entries must be in before the search starts; the notice is not expected at
        // a fixed index.
        Play.waitFor("the notice", () -> ChatMessage.mainList.size() >= 2);
        String notice = "Bảo trì máy chủ lúc 2 giờ sáng mai, xin chú ý!";
        boolean found = false;
        for (int i = 0; i < ChatMessage.mainList.size(); i++) {
            // Every entry is checked, because other messages may come before the notice.
            found |= notice.equals(((ChatMessage) ChatMessage.mainList.elementAt(i)).getText());
        }
        assertEquals(true, found);
    }
}
