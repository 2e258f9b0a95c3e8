package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Quests from the elder Trưởng Lão: his list (14501), a quest taken (14502) and seen in the quest
 * book 37, its goal met by going to the village, handed in to the carter there (14503) for its
 * hides and exp ("Dò đường" on it first, 10518); then the elder's second quest, whose goal the
 * hides meet, handed in for a gem, and no longer offered by him; a quest above the player's level
 * refused with the game's text.
 * An offline quest of Sứ Giả Sự Kiện taken (14512, 14513), the character back at the list.
 */
public class QuestTest {

    /**
     * Row i of the talk window's list (cell 6) is read as a TextWidget.
     */
    static String row(Screen talk, int i) {
        return ((TextWidget) talk.getInputCell(6).childAt(i)).getText();
    }

    static void pick(Screen talk, String text) throws InterruptedException {
        GridList rows = talk.getInputCell(6);
        for (int i = 0; i < rows.childCount(); i++) {
            if (text.equals(((TextWidget) rows.childAt(i)).getText())) {
                Play.tapAt(rows.childAt(i));
                return;
            }
        }
        // The failure names the talk window's title (widget 1).
        throw new AssertionError("no row " + text + " in " + ((TextWidget) talk.findWidget(1)).getText());
    }

    @Test
    public void takeTheEldersQuestsAndHandThemIn() throws Exception {
        Play.start();
        Play.enterWorld("nhiemvu");
        Player4 player = ActionDispatcher2.player;
        // The hides are counted at the start, so the later checks are relative to what the new
        // character already had.
        int hides = player.getItemCount(402);

        Screen talk = Play.talkTo("Trưởng Lão");
        assertEquals("Thăm Thanh Thủy Thôn", row(talk, 0));
        assertEquals("Luyện công", row(talk, 2));
        // above the player's level: the game's refusal
        pick(talk, "Luyện công");
        String refusal = Play.message();
        assertTrue(refusal, refusal.contains("chưa đạt điều kiện nhận"));
        Play.key(-7);

        talk = Play.talkTo("Trưởng Lão");
        pick(talk, "Thăm Thanh Thủy Thôn");
        // The pick replaces the talk window, so window 46 is fetched again.
        talk = Play.window(46);
        assertEquals("Thăm Thanh Thủy Thôn", ((TextWidget) talk.findWidget(1)).getText());
        assertEquals("Nhận nhiệm vụ", row(talk, 0));
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the quest taken", () -> player.getQuest((short) 1) != null);

        // the quest book from the HUD's menu: the quest, not done yet
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11207));
        Screen book = Play.window(37);
        GridList quests = book.getInputCell(1);
        assertEquals("Thăm Thanh Thủy Thôn", ((TextWidget) ((LayoutGroup) quests.childAt(1)).findChild(7)).getText());
        // its page's "Dò đường" (10518): the quest again with the way on this map (to the carter),
        // the windows closed and the way's marks drawn
        Play.tapAt(((LayoutGroup) quests.childAt(1)).findChild(9));
        pick(Play.window(46), "Dò đường");
        // The way counts as shown once the windows have closed and the dialog has at least one
        // overlay.
        Play.waitFor("the way", () -> !Screen.hasWindow() && ActionDispatcher2.currentDialog.overlays.size() > 0);
        // Widget 8, as in Play.talkTo, closes the soft key's menu.
        Play.tapAt(PathController.level.findWidget(8));

        // to the village, where the carter takes the quest
        talk = Play.talkTo("Xa Phu");
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the village", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 2);
        // The quest opens at once, so the talk window bears its title rather than the carter's
        // name.
        talk = Play.talkTo("Xa Phu", "Thăm Thanh Thủy Thôn");
        assertEquals("Xong nhiệm vụ", row(talk, 0));
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the quest handed in", () -> player.getQuest((short) 1) == null);
        Play.waitFor("the hides given", () -> player.getItemCount(402) == hides + 2);
        assertEquals(8, player.getLevel());     // its 50 exp kept: the level reached

        // back in the town: the elder's second quest, met by the hides, handed in for a gem
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());
        talk = Play.talkTo("Xa Phu");
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the town", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 1);
        talk = Play.talkTo("Trưởng Lão");
        assertEquals("Da thú cho Trưởng Lão", row(talk, 0));
        pick(talk, "Da thú cho Trưởng Lão");
        Play.tapAt(Play.window(46).getInputCell(6).childAt(0));
        Play.waitFor("the second quest taken", () -> player.getQuest((short) 2) != null);
        int gems = player.getItemCount(301);
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());
        talk = Play.talkTo("Trưởng Lão", "Da thú cho Trưởng Lão");
        Play.tapAt(talk.getInputCell(6).childAt(0));
        Play.waitFor("the hides handed in", () -> player.getQuest((short) 2) == null);
        // The second quest took 8 hides from the h + 2 held, leaving h + 2 − 8.
        assertEquals(hides + 2 - 8, player.getItemCount(402));
        assertEquals(gems + 1, player.getItemCount(301));
        // the elder again: the quest handed in is marked done in the player's quest flags, so the
        // list he gave offers only the one left, which opens at once (level 22 now)
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());
        // The only quest left is above the player's level and opens at once under its own title.
        assertEquals("Nhận nhiệm vụ", row(Play.talkTo("Trưởng Lão", "Luyện công"), 0));
        Play.key(-7);

        // Sứ Giả Sự Kiện's offline quests (function 10006, 14512): the one of the player's level
        // taken (14513), and the character goes offline, back to the character list
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());
        pick(Play.talkTo("Sứ Giả Sự Kiện"), "Nhiệm vụ offline");
        Play.waitFor("the offline quests", () -> "Tuần tra Phong Vân Trấn".equals(row(Screen.topWindow(), 0)));
        pick(Screen.topWindow(), "Tuần tra Phong Vân Trấn");
        Play.waitFor("its page", () -> "Nhận nhiệm vụ".equals(row(Screen.topWindow(), 0)));
        pick(Screen.topWindow(), "Nhận nhiệm vụ");
        // This confirms in window 14, and the character list (216) follows.
        Play.tap(14, 2);
        Play.window(216);
    }
}
