package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The character job: a character created in the creation window is the one listed. A guest
 * ("Chơi ngay") plays a character named "Khách...", which the notices ask to rename (10007): a
 * name taken is refused, another is the character's, with the reward's exp and the level it
 * reaches.
 */
public class CharactersTest {

    @Test
    public void createThenList() throws Exception {
        Play.start();
        Play.enterWorld("tieuphong");
        Play.leaveWorld("Nhân vật");
        Play.window(216);
        assertEquals("tieuphong", GameCanvas.getPageItem(0).getName());
        // Widget 5 of window 216 describes the character. Its level line is text 177 with "1"
        // filled in.
        String about = Play.text(Play.window(216).findWidget(5));       // its level
        assertTrue(about, about.contains(ScreenUtil.fillPlaceholder(TextTables.getText(177), "1") + "\n"));

        Play.key(-7);
        // Back at the title, 11240 enters as a guest, confirmed in window 107.
        Play.tap(215, 10005);
        Play.tap(213, 11240);
        Play.tap(107, 10705);
        Play.waitFor("the world", () -> GameCanvas.state == 20 && PathController.level != null);
        Player4 guest = ActionDispatcher2.player;
        assertTrue(guest.getName(), guest.getName().startsWith("Khách"));
        Play.hud(11200);
        Play.tapAt(Play.window(104).getInputCell(10401).childAt(0));
        Play.tapAt(Play.row(Play.window(15).getInputCell(2), -1, "Sửa thông tin nhân vật"));
        Play.submit("Sửa thông tin nhân vật", "TieuPhong");
        // "TieuPhong" differs only in case from the created "tieuphong", yet it is still refused.
        assertEquals("Tên nhân vật đã có người dùng!", Play.message());
        Play.key(-7);                // the refusal's window gives the form again
        Play.submit("Sửa thông tin nhân vật", "HuTruc");
        String reward = Play.message();
        assertTrue(reward, reward.startsWith("Sửa thông tin nhân vật thành công!"));
        // its 20 exp: the level reached (3), shown and held
        assertTrue(reward, reward.contains("thăng lên cấp 3"));
        // 20 exp from level 1 reaches level 3.
        assertEquals(3, guest.getLevel());
        assertEquals("HuTruc", guest.getName());
    }
}
