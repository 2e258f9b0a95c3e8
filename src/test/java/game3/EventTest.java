package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The events, the quest book's tab 13 (window 81's cells, 16004): an event's gift chosen (16007);
 * a second gift of the same event refused with the stand-in's text. The task board, tab 17
 * (window 119's cells, 11072): the day's first task's gift taken (11066), in the bag at once, its
 * row then done; a locked task's level and text whole. With
 * a VIP card: the locked event's sign-up (11334, 12029) refused below its level, the VIP fair
 * entered (10524). At level 10 the board's task of that level is no longer locked.
 */
public class EventTest {

    @Test
    public void anEventsGiftIsChosenOnce() throws Exception {
        Play.start();
        Play.enterWorld("sukien");
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11207));
        Screen book = Play.window(37);
        Play.tapAt(book.getInputCell(11).findChild(13));
        // The cell is null until the tab's data arrives, hence the null check before its row
        // count.
        Play.waitFor("the events", () -> book.getInputCell(8102) != null && book.getInputCell(8102).childCount() == 3);
        GridList events = book.getInputCell(8102);
        assertEquals("Thi đấu võ lâm", ((TextWidget) ((LayoutGroup) events.childAt(1)).findChild(8104)).getText());

        Play.tapAt(events.childAt(0));
        LoginRewardTest.pick(Play.window(15), "Quặng Sắt x10");
        String got = Play.message();
        assertTrue(got, got.contains("Nhận được Quặng Sắt x10"));
        Play.key(-7);
        // The book must be on top again before the next tap, or it lands on the closing message.
        Play.waitFor("the book", () -> Screen.topWindow() == book);

        Play.tapAt(book.getInputCell(8102).childAt(0));
        LoginRewardTest.pick(Play.window(15), "Bình Máu x5");
        String refused = Play.message();
        // The same event with another gift: one gift per event is the rule checked.
        assertTrue(refused, refused.contains("Đã nhận quà của sự kiện này rồi!"));
        Play.key(-7);
        Play.waitFor("the book", () -> Screen.topWindow() == book);

        // the task board: the day's first task, done by coming, its gift taken
        Play.tapAt(book.getInputCell(11).findChild(17));
        Play.waitFor("the tasks", () -> book.getInputCell(11901) != null && book.getInputCell(11901).childCount() == 3);
        GridList tasks = book.getInputCell(11901);
        assertEquals("Chưa xong", ((TextWidget) ((LayoutGroup) tasks.childAt(0)).findChild(11906)).getText());
        assertEquals("【Điểm danh】", ((TextWidget) book.findWidget(11908)).getText());
        // Counted before the gift, so the +2 check holds whatever the bag held.
        int potions = ActionDispatcher2.player.inventory.countOf(201);
        Play.tapAt(book.findWidget(11912));
        String gift = Play.message();
        assertTrue(gift, gift.contains("Nhận được Bình Máu x2"));
        assertEquals(potions + 2, ActionDispatcher2.player.inventory.countOf(201));    // in the bag at once
        Play.key(-7);
        // The row's status follows later than the bag, hence a wait rather than an assert.
        Play.waitFor("the task done", () -> "Đã xong".equals(
                ((TextWidget) ((LayoutGroup) book.getInputCell(11901).childAt(0)).findChild(11906)).getText()));
        // a locked task: its level and both lines of its text shown whole
        Play.tapAt(book.getInputCell(11901).childAt(2));
        Play.waitFor("Luyện công", () -> "【Luyện công】".equals(((TextWidget) book.findWidget(11908)).getText()));
        assertEquals("Cấp hủy khóa Lv 10 ", ((TextWidget) book.findWidget(11909)).getText());
        assertTrue(CardTest.fits(book.findWidget(11909)));
        // One page means both lines of the task's text fit without paging.
        assertEquals(1, ((PagedText) book.findWidget(11910)).pageCount);

        // with a VIP card (the test's own call: VIP cannot be bought here), the locked event's
        // "Vào bản đồ sự kiện" runs its function, the sign-up (11334, 12029), refused below level
        // 3; the open VIP fair's "Vào" (10524) puts the player at its place, the east gate
        StorageTest.wearVipCard();
        Item3 worn = new Item3();
        worn.useType = 17;
        worn.setExpireMinutes(60);
        ActionDispatcher2.player.inventory.addItem(worn);
        Play.tapAt(book.getInputCell(11).findChild(13));
        Play.waitFor("the events", () -> book.getInputCell(8102) != null && book.getInputCell(8102).childCount() == 3);
        Play.tapAt(book.getInputCell(8102).childAt(1));
        LoginRewardTest.pick(Play.window(15), "Vào bản đồ sự kiện");
        // The character is below level 3 at this point, so the sign-up is refused.
        assertEquals("Cấp 3 trở lên mới có thể báo danh!", Play.message());
        Play.key(-7);
        Play.waitFor("the book", () -> Screen.topWindow() == book);
        Play.tapAt(book.getInputCell(8102).childAt(2));
        LoginRewardTest.pick(Play.window(15), "Vào");
        // Cell 18,8 is where the fair puts the player, the east gate.
        Play.waitFor("the fair", () -> ActionDispatcher2.player.getCellX() == 18 && ActionDispatcher2.player.getCellY() == 8);

        // the task board opens a task at the character's level: "Luyện công" (level 10) once the
        // character has it (the test's own call), no longer showing the level that unlocks it
        Play.setLevel("sukien", 10);
        Play.tapAt(book.getInputCell(11).findChild(17));
        Play.waitFor("the tasks", () -> book.getInputCell(11901) != null && book.getInputCell(11901).childCount() == 3);
        Play.tapAt(book.getInputCell(11901).childAt(2));
        assertEquals("【Luyện công】", ((TextWidget) book.findWidget(11908)).getText());
        // Once unlocked, the line with the unlock level is cleared, not kept.
        assertEquals("", ((TextWidget) book.findWidget(11909)).getText());
    }
}
