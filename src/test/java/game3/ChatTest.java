package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

/** Chat: a line on each channel, the other character's answers, the chat log and its filter. */
public class ChatTest {

    /** A row of the HUD's "Chức năng" menu (the soft key 19 opens it unless it is open). */
    static void functions(int command) throws Exception {
        LayoutGroup hud = PathController.level.getLayout();
        // Soft key 19 is tapped only when no HUD child has id 10, which marks the menu as open.
        boolean open = false;
        for (int i = 0; i < hud.childCount(); i++) {
            open |= hud.childAt(i).getId() == 10;
        }
        if (!open) {
            Play.tapAt(PathController.level.findWidget(19));
        }
        Play.tapAt(PathController.level.findWidget(command));
    }

    /** The chat form of "Tán gẫu": the text typed, the channel chosen, "Gửi". */
    static void say(String channel, String text) throws Exception {
        functions(11206);
        // Type 4 is the chat form. Waiting for it avoids filling a form that is not yet shown.
        Play.waitFor("the chat form", () -> ActionForm.current != null && ActionForm.current.type == 4);
        ActionForm form = ActionForm.current;
        ((TextField) form.get(0)).setString(text);
        ChoiceGroup channels = (ChoiceGroup) form.get(1);
        // There is no break, so every matching label is selected. A channel name not found selects
        // nothing here.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.getString(i).equals(channel)) {
                channels.setSelectedIndex(i, true);
            }
        }
        Play.command("Gửi");
    }

    /** A line of that channel and text is among the client's messages. */
    static boolean heard(int channel, String text) {
        for (int i = 0; i < ChatMessage.mainList.size(); i++) {
            ChatMessage m = (ChatMessage) ChatMessage.mainList.elementAt(i);
            // Type and exact text must both match. A line with an item link is compared with the
            // item's name in place of its code.
            if (m.type == channel && m.getText().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chat form's "Thêm icon " (window 106: a face) and "Thêm Item" (the bag's first item) go
     * into the line; the line shows the item's name and links it: "Xem vật phẩm" from the log.
     */
    @Test
    public void aLineLinksAnItemAndAFace() throws Exception {
        Play.inWorld("tieuphong");
        functions(11206);
        Play.waitFor("the chat form", () -> ActionForm.current != null && ActionForm.current.type == 4);
        ((TextField) ActionForm.current.get(0)).setString("Xem ");
        Play.command("Thêm icon ");
        // Child 3 of window 106 picks a face and '5' confirms it. The face goes into the text as
        // /f03.
        Play.tapAt(Play.window(106).getInputCell(10601).childAt(3));
        Play.key('5');
        Play.waitFor("the face in the text", () -> ActionForm.current != null && ActionForm.current.isShown());
        Play.command("Thêm Item");
        Play.tapAt(Play.window(96).getInputCell(34).childAt(0));
        Play.tap(96, 38);
        // The item goes in as its code <i30>, and it shows as its name only once the line is sent.
        Play.waitFor("the item's code", () -> ((TextField) ActionForm.current.get(0)).getString().equals("Xem /f03<i30>"));
        Play.command("Gửi");
        Play.waitFor("the line with the item's name", () -> heard(2, "Xem /f03[Thiết Kiếm]"));
        functions(11205);
        GridList tabs = Play.window(64).getInputCell(5);
        // At most 6 taps on 905 to reach the K.Vực tab, so a missing tab cannot loop forever.
        for (int i = 0; i < 6 && !((TextWidget) tabs.selected).getText().equals("K.Vực"); i++) {
            Play.tap(64, 905);
        }
        Play.tapAt(Play.row(Play.window(64).getInputCell(1), -1, "Xem /f03[Thiết Kiếm]"));
        SocialTest.menu("Xem vật phẩm");
        LoginRewardTest.pick(Play.window(15), "Thiết Kiếm");
    }

    @Test
    public void eachChannelIsAnsweredAndAPrivateLineToo() throws Exception {
        Play.start();
        Play.enterWorld("tieuphong");
        // the nation's channel needs a nation: NationChatTest
        String[] channels = {"T.Giới", "K.Vực", "Đội", "Liên bang"};
        // Each type is the channel number heard() looks for, in the same order as channels.
        int[] types = {1, 2, 4, 7};
        for (int i = 0; i < channels.length; i++) {
            String line = "Chào " + channels[i];
            int type = types[i];
            say(channels[i], line);
            Play.waitFor("the line on " + line, () -> heard(type, line));
            Play.waitFor("the answer on " + line, () -> heard(type, "Ừ, ta nghe rồi: " + line));
        }
        // the other character's greeting came in private and lit the HUD's notice 942
        Widget notice = PathController.level.findWidget(942);
        // The notice is focusable only while a private line is unread. Opening the log clears it.
        Play.waitFor("the notice of a private line", notice::isFocusable);
        Play.tapAt(notice);
        Screen log = Play.window(64);
        // The notice opens the log on tab 5, the private channel.
        assertEquals(5, ((Integer) log.getInputCell(5).getValue()).intValue());
        Widget greeting = log.getInputCell(1).childAt(0);
        assertEquals("Chào tieuphong, có gì cứ nhắn riêng cho ta.", ((TextWidget) greeting).getText());
        assertFalse(greeting.isGone());
        assertFalse(notice.isFocusable());
        // Row 4 of the log replies to the greeting's sender, MộDung.
        Play.tap(64, 4);
        Play.form("Gửi chat -MộDung");
        ((TextField) ActionForm.current.get(0)).setString("Cảm ơn");
        Play.command("Gửi");
        Play.waitFor("the private answer in the log", () -> ((TextWidget) log.getInputCell(1).childAt(0)).getText()
                .equals("Ừ, ta nghe rồi: Cảm ơn"));
    }
}
