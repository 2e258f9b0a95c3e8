package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The bag's item work: appraising and taking the new effects, inlaying a gem, replacing the gems
 * of a piece, locking and raising the stars, decomposing gear into materials, each from its
 * window and the reply.
 */
public class RefineTest {

    /**
     * Taps a row of the choice list in window 15, whichever menu opened it.
     */
    static void choose(int row) throws InterruptedException {
        Play.tapAt(Play.window(15).getInputCell(2).childAt(row));
    }

    @Test
    public void appraiseInlayUpgradeAndDecompose() throws Exception {
        Play.start();
        Play.enterWorld("luyenkim");
        Inventory bag = ItemsTest.bag();
        ItemsTest.openBag();

        // appraise the belt (mode 17), then take the result: its second effect is new
        Item3 belt = bag.getItem(31);
        // An unappraised belt has no second effect. After the appraisal its type is 6 or above.
        assertEquals(0, belt.effect2Type);
        ItemsTest.itemMenu(31, 11099);
        Play.window(15);
        choose(2);
        Play.waitFor("the appraised belt", () -> bag.getItem(31).effect2Type >= 6);
        Play.key(-7);

        // inlay a gem in the sword (mode 1): one gem inlaid, one gem fewer
        int gems = bag.getItem(34).grade;
        ItemsTest.itemMenu(30, 11100);
        choose(1);
        Play.waitFor("the gem inlaid", () -> bag.getItem(30).getGemCount() == 1);
        assertEquals(gems - 1, bag.getItem(34).grade);
        assertEquals(1, bag.getItem(30).gemId);
        Play.key(-7);
        Play.key(-7);

        // replace the two gems of the Huyền Thiết Kiếm (quality 20) by Lam Bảo Thạch: the price
        // (11507), then four of the five taken and the gems Thể Lực +6 (11508)
        ItemsTest.itemMenu(45, 11100);
        choose(1);
        // Mode 50 is the gem choice. Choosing before it replaces the menu would tap the old rows.
        Play.waitFor("the gems to choose", () -> Screen.topWindow().getMode() == 50);
        choose(2);
        Play.tap(14, 2);
        Play.waitFor("the gems replaced", () -> bag.getItem(45).gemId == 3);
        assertEquals(6, bag.getItem(45).gemLevel);
        // Four of the five Lam Bảo Thạch are taken, leaving grade 1.
        assertEquals(1, bag.getItem(46).grade);
        MailTest.back(2);

        // lock it (dialog 14), then raise a star (mode 49) for two Quặng Sắt
        ItemsTest.itemMenu(30, 11097);
        Play.tap(14, 2);
        Play.waitFor("the sword locked", () -> bag.getItem(30).isLocked());
        Play.key(-7);
        // The ore is counted before the star, which costs two: ore - 2 afterwards.
        int ore = bag.countOf(401);
        ItemsTest.itemMenu(30, 11190);
        choose(1);
        Play.waitFor("a star", () -> bag.getItem(30).starLevel == 1);
        assertEquals(ore - 2, bag.countOf(401));
        assertEquals(14, bag.getItem(30).minAttack);
        Play.key(-7);

        // decompose the blade on the tab P.Giải (text mode 25)
        Screen window = Play.window(2);
        // Child 3 of the tab row 240 is the P.Giải tab.
        Play.tapAt(window.getInputCell(240).childAt(3));
        ItemsTest.itemMenu(37, 11181);
        Play.tap(2, 43);
        choose(0);
        Play.waitFor("the blade decomposed", () -> bag.getItem(37) == null);
        // Decomposing the blade gives two ore back, so the count returns to what it was before the
        // star.
        assertEquals(ore, bag.countOf(401));
        assertTrue(ItemsTest.messageText().startsWith("Phân giải thành công"));
    }
}
