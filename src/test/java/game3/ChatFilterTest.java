/*
 * Turns the world channel off in the chat filter, then speaks on both the world and region
 * channels. Only the region line's answer is awaited, after which the world channel's list must be
 * empty. Reopening the filter checks that the choice was kept.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The channel filter 66, from the chat log's "Cài kênh": a channel turned off is not heard. */
public class ChatFilterTest {

    @Test
    public void aChannelTurnedOffIsNotHeard() throws Exception {
        Play.start();
        Play.enterWorld("kieuphong");
        ChatTest.functions(11205);
        Play.tap(64, 3);
        Screen filter = Play.window(66);
        TextWidget world = (TextWidget) ((GridList) filter.getInputCell(1).childAt(0)).findChild(4);
        assertTrue(world.isChecked());
        Play.tapAt(world);
        assertFalse(world.isChecked());
        // The first right soft key saves and closes the filter, and the second closes the log;
        // each wait makes sure the window is gone before the chat form is opened.
        Play.key(-7);
        Play.waitFor("the filter saved", () -> Screen.findWindow(66) == null);
        Play.key(-7);
        Play.waitFor("the log closed", () -> Screen.findWindow(64) == null);
        ChatTest.say("T.Giới", "Có ai không?");
        ChatTest.say("K.Vực", "Có ai ở khu này không?");
        Play.waitFor("the answer on the region", () -> ChatTest.heard(2, "Ừ, ta nghe rồi: Có ai ở khu này không?"));
        assertEquals(0, ChatMessage.listFor(1).size());
        // the filter shows the channel still off
        ChatTest.functions(11205);
        Play.tap(64, 3);
        world = (TextWidget) ((GridList) Play.window(66).getInputCell(1).childAt(0)).findChild(4);
        assertFalse(world.isChecked());
    }
}
