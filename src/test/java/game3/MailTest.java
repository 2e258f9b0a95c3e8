package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Mail: the hub 43, the player's folder 44, a mail read (55) and deleted, a mail written (54) to
 * the other character, whose answer comes with the new-mail notice.
 */
public class MailTest {

    /** The row of that id in a list the code filled. */
    static Widget row(GridList list, int id) {
        // The first row with the id. Throws rather than returning null, so the failure names the
        // id.
        for (int i = 0; i < list.childCount(); i++) {
            if (list.childAt(i).getId() == id) {
                return list.childAt(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The mails a folder window shows. */
    static int mails(Screen folder) {
        GridList rows = folder.getInputCell(2);
        int n = 0;
        for (int i = 0; i < rows.childCount(); i++) {
            // Rows without a value are empty cells; only rows holding a mail count.
            n += rows.childAt(i).getValue() != null ? 1 : 0;
        }
        return n;
    }

    /** The mail shown in row i of the folder. */
    static MailMessage mail(Screen folder, int i) {
        return (MailMessage) folder.getInputCell(2).childAt(i).getValue();
    }

    /** Opens the mail of row i of the folder, in window 55. */
    static MailMessage read(Screen folder, int i) throws Exception {
        Play.tapAt(folder.getInputCell(2).childAt(i));
        // The opened mail is the MailMessage held as window 55's renderer.
        return Play.window(55).getWindowData().getRenderer();
    }

    /** A tap on the command of that text in window 55. */
    static void command(String text) throws Exception {
        GridList commands = Play.window(55).getInputCell(5511);
        for (int i = 0; i < commands.childCount(); i++) {
            if (text.equals(((TextWidget) commands.childAt(i)).getText())) {
                Play.tapAt(commands.childAt(i));
                return;
            }
        }
        throw new AssertionError("no command " + text);
    }

    /** The right soft key on the top window, which closes it, until the window of that id is on top (none: -1). */
    static void back(int id) throws Exception {
        // getChildCount is compared as the window's id. Keys are sent until that window is on top
        // or none is left; with -1 no window matches, so all close.
        while (Screen.topWindow() != null && Screen.topWindow().getChildCount() != id) {
            Play.key(-7);
        }
        // Asserts that the wanted window really is on top.
        if (id != -1) {
            Play.window(id);
        }
    }

    @Test
    public void readDeleteAndWriteToTheOtherCharacter() throws Exception {
        Play.start();
        Play.enterWorld("amoi");
        ChatTest.functions(11204);
        Screen hub = Play.window(43);
        Play.tapAt(row(hub.getInputCell(1), 11273));
        Screen folder = Play.window(44);
        assertEquals(3, mails(folder));
        assertEquals("Chào mừng đến Phong Vân Trấn! Có gì cứ viết thư cho ta.", read(folder, 2).getContent());
        command("Xóa");
        assertEquals("Xóa thư thành công!", Play.message());
        back(44);
        // A deleted mail keeps its row, labelled as deleted.
        assertEquals("[Đã xóa ]", ((TextWidget) ((LayoutGroup) folder.getInputCell(2).childAt(2)).findChild(7)).getText());

        back(43);
        Play.tapAt(row(hub.getInputCell(1), 11271));
        Play.window(54);
        Play.tap(54, 5);
        Play.submit("Người nhận", "MộDung");
        Play.tap(54, 9);
        Play.submit("Nội dung thư", "Hẹn gặp ở chợ");
        Play.tap(54, 10);
        assertEquals("Gửi thư thành công!", Play.message());

        // the answer comes with the notice 936, which opens the hub
        Widget notice = PathController.level.findWidget(936);
        // The notice becomes focusable once the answer arrives; tapping it clears that.
        Play.waitFor("the new-mail notice", notice::isFocusable);
        // Closes every window so the notice in the level can be tapped.
        back(-1);
        Play.tapAt(notice);
        hub = Play.window(43);
        assertFalse(notice.isFocusable());
        Play.tapAt(row(hub.getInputCell(1), 11273));
        Screen answered = Play.window(44);
        assertEquals(3, mails(answered));
        assertEquals("Đã nhận thư của mi: Hẹn gặp ở chợ", read(answered, 0).getContent());
    }
}
