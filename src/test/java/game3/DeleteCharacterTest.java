package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Deleting a character from the character list: it stays listed, to be restored for a while. */
public class DeleteCharacterTest {

    @Test
    public void deleteFromTheList() throws Exception {
        // Widget 4 of window 216 is checked only after the first character's status 4 shows, so
        // the label is read once the deletion has landed.
        Play.start();
        Play.enterWorld("dungnhi");
        Play.leaveWorld("Nhân vật");
        Play.tap(216, 4);
        Play.waitFor("the deletion", () -> GameCanvas.getPageItem(0).hasStatus(4));
        assertEquals("Khôi phục", ((TextWidget) Play.window(216).findWidget(4)).getText());
    }
}
