/*
 * Drives the login-reward tab of the quest book through its UI and checks what it offers and what
 * taking a reward changes. texts and pick both work on the option list (cell 2) of a window. texts
 * joins the rows' texts for checks and failure messages, and pick taps the row with a given text.
 * The potion count is read before anything is taken, so the reward is checked as a difference.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The login rewards, the quest book's tab 16 (window 113's cells, 11071): the rewards of one, three
 * and seven days in a row; the first day's taken (11073) into the bag, then marked taken, no
 * longer offered; a reward of days not reached offers no "Nhận".
 */
public class LoginRewardTest {

    /**
     * Appends each row's text followed by '|', so two rows A and B give "A|B|" and an empty list
     * gives "".
     */
    static String texts(Screen w) {
        GridList rows = w.getInputCell(2);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.childCount(); i++) {
            out.append(((TextWidget) rows.childAt(i)).getText()).append('|');
        }
        return out.toString();
    }

    /**
     * Only an exact match counts, and the first equal row is tapped.
     */
    static void pick(Screen w, String text) throws InterruptedException {
        GridList rows = w.getInputCell(2);
        for (int i = 0; i < rows.childCount(); i++) {
            if (text.equals(((TextWidget) rows.childAt(i)).getText())) {
                Play.tapAt(rows.childAt(i));
                return;
            }
        }
        // The failure lists every row shown, through texts.
        throw new AssertionError("no row " + text + " in " + texts(w));
    }

    @Test
    public void takeTheFirstDaysReward() throws Exception {
        Play.start();
        Play.enterWorld("dangnhap");
        Player4 player = ActionDispatcher2.player;
        int potions = player.getItemCount(201);
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11207));
        Screen book = Play.window(37);
        Play.tapAt(book.getInputCell(11).findChild(16));
        // Checks for null before counting because the reward list cell may not exist yet. The wait
        // ends once the three rewards (one, three and seven days) are filled in.
        Play.waitFor("the rewards", () -> book.getInputCell(11303) != null && book.getInputCell(11303).childCount() == 3);
        GridList rewards = book.getInputCell(11303);
        assertEquals("Bình Máu", ((TextWidget) ((LayoutGroup) rewards.childAt(0)).findChild(11305)).getText());
        assertEquals("500", ((TextWidget) ((LayoutGroup) rewards.childAt(2)).findChild(11309)).getText());

        // seven days not reached: nothing to take
        Play.tapAt(rewards.childAt(2));
        Screen offer = Play.window(15);
        // Text 67 is the row that pick taps to take a reward. The joined rows are the failure
        // message.
        assertFalse(texts(offer), texts(offer).contains(TextTables.getText(67)));
        Play.key(-7);
        // Waiting until the book is on top again makes the next tap land on the book and not on
        // the closing offer.
        Play.waitFor("the offer closed", () -> Screen.topWindow() == book);

        Play.tapAt(book.getInputCell(11303).childAt(0));
        pick(Play.window(15), TextTables.getText(67));
        Play.waitFor("the potions", () -> player.getItemCount(201) == potions + 3);
        // Reads the cell anew on each poll and needs three rows before it checks that child 11313
        // of the first row has lost flag 16.
        Play.waitFor("the reward marked taken", () -> {
            GridList rows = book.getInputCell(11303);
            return rows.childCount() == 3 && !((LayoutGroup) rows.childAt(0)).findChild(11313).hasFlag(16);
        });
        Play.key(-7);
        // A second tap on the reward already taken must no longer offer the take row.
        Play.tapAt(book.getInputCell(11303).childAt(0));
        assertFalse(texts(Play.window(15)).contains(TextTables.getText(67)));
        assertFalse(((LayoutGroup) book.getInputCell(11303).childAt(1)).findChild(11306).hasFlag(16));
    }
}
