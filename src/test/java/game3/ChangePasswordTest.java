package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The password changed in the game: "Tài khoản" of the HUD's menu, "Sửa mật mã" (11270), the
 * form, and the stand-in's account (10006). A new password typed differently twice is refused by
 * the form.
 */
public class ChangePasswordTest {

    @Test
    public void thePasswordIsChangedFromTheAccountMenu() throws Exception {
        Play.start();
        Play.enterWorld("doimatma");
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11259));
        GridList rows = Play.window(16).getInputCell(2);
        assertEquals("Sửa mật mã", ((TextWidget) rows.childAt(1)).getText());
        Play.tapAt(rows.childAt(1));

        ActionForm form = Play.form("Sửa mật mã");
        Play.submit("Sửa mật mã", "doimatma", "matma123", "matmamoi", "matmakhac");
        // The mismatch gives no message. The pause gives a wrong outcome time to show before the
        // form is checked to still be current.
        Thread.sleep(500);
        assertSame(form, ActionForm.current);
        Play.submit("Sửa mật mã", "doimatma", "matma123", "matmamoi", "matmamoi");
        assertEquals("Thay đổi mật khẩu thành công!", Play.message());
        // The client's stored password follows the change.
        assertEquals("matmamoi", ActionDispatcher2.password);
    }
}
