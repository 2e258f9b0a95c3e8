package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The character job: a character created in the creation window is the one listed. */
public class CharactersTest {

    @Test
    public void createThenList() throws Exception {
        Play.start();
        Play.enterWorld("tieuphong");
        Play.leaveWorld("Nhân vật");
        Play.window(216);
        assertEquals("tieuphong", GameCanvas.getPageItem(0).getName());
    }
}
