package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The challenge quest, the quest book's tab 12 from level 30 (14534): taken (14531) with a main
 * quest chosen before (the challenge's own page opens), its reset refused by the client for the Lá
 * it lacks, its wolves felled in a fight, handed in (14532) for Bạc, taken again and given up
 * (14533), resting.
 */
public class ChallengeQuestTest {

    static Screen book() throws InterruptedException {
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11207));
        return Play.window(37);
    }

    static LayoutGroup challenge(Screen book) throws InterruptedException {
        // Row 1 exists only after the book has filled its list. Reading it earlier would fail.
        Play.waitFor("the challenge", () -> book.getInputCell(1).childCount() > 1);
        return (LayoutGroup) book.getInputCell(1).childAt(1);
    }

    static String text(LayoutGroup row, int cell) {
        return ((TextWidget) row.findChild(cell)).getText();
    }

    @Test
    public void takeHandInAndGiveUpTheChallenge() throws Exception {
        Play.inWorld("khieuchien");
        // a main quest held (the elder's), chosen in the book before the challenge's "Nhận"
        QuestTest.pick(Play.talkTo("Trưởng Lão"), "Thăm Thanh Thủy Thôn");
        Play.tapAt(Play.window(46).getInputCell(6).childAt(0));
        Play.waitFor("the quest taken", () -> !Screen.hasWindow() && ActionDispatcher2.player.getQuest((short) 1) != null);
        // level 30 on the stand-in (the test's own call, as 14 fights would give), entered again
        Play.setLevel("khieuchien", 30);
        Play.leaveWorld("Nhân vật");
        Play.enterAgain();
        Play.waitFor("level 30", () -> ActionDispatcher2.player.getLevel() == 30);

        Screen book = book();
        LayoutGroup row = challenge(book);
        assertEquals("Nhiệm vụ khiêu chiến (Có thể nhận) ", text(row, 7));
        // Child 3 chooses the main quest first, so "Nhận" opens with a main quest held.
        Play.tapAt(book.getInputCell(1).childAt(3));
        Play.tapAt(row.findChild(11023));                  // "Nhận"
        // the page of the challenge, read after the list is built again, not the main quest's
        Screen talk = Play.window(46);
        assertEquals("Tiêu diệtSói", ((TextWidget) talk.findWidget(1)).getText());
        // a reset costs 5 Lá, which a new character lacks: the client's refusal
        QuestTest.pick(talk, "Làm mới");
        // Confirming in window 14 triggers the client's check of the 5 Lá price, and a refusal
        // window 14 replaces it.
        Play.tap(14, 2);
        Play.waitFor("the refusal", () -> Screen.topWindow().getChildCount() == 14
                && "Tiền không đủ".equals(((TextWidget) Screen.topWindow().findWidget(4)).getText()));
        Screen.closeAll();

        Play.startFight();
        Play.playFight();
        // Bạc (stat 13) is read before handing in, so the reward is checked as exactly +100.
        int silver = ActionDispatcher2.player.getStat(13);
        // The book is opened again so the row shows its state after the fight.
        row = challenge(book());
        assertEquals("Tiêu diệtSói(Xong)", text(row, 7));
        Play.tapAt(row.findChild(9));
        QuestTest.pick(Play.window(46), "Giao nhiệm vụ");
        assertEquals("Trả nhiệm vụ thành công!", Play.message());
        assertEquals(silver + 100, ActionDispatcher2.player.getStat(13));
        Screen.closeAll();

        Screen again = book();
        Play.tapAt(challenge(again).findChild(11023));
        // Taking the challenge again and choosing "Hủy", confirmed in window 14, puts it to rest.
        QuestTest.pick(Play.window(46), "Hủy");
        Play.tap(14, 2);
        // The list is rebuilt after the cancel, so row 1 is read fresh on each poll instead of
        // held.
        Play.waitFor("the rest", () -> "Nhiệm vụ khiêu chiến (Đang hồi)".equals(text((LayoutGroup) again.getInputCell(1).childAt(1), 7)));
    }
}
