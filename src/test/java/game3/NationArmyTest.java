package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The nation's army at Binh Bộ Quan (10015, window 136): its state, a man asking to enlist taken
 * (138) and dismissed, a facility upgraded (139); the war's reward taken, and refused the second
 * time the same day.
 */
public class NationArmyTest {

    /** The official's function in that row (0 the army, 1 the reward). */
    private static void officer(int row) throws Exception {
        // Closing every window first puts the talk window on top for the tap.
        Screen.closeAll();
        Play.tapAt(Play.talkTo("Binh Bộ Quan").getInputCell(6).childAt(row));
    }

    @Test
    public void enlistDismissUpgradeAndReward() throws Exception {
        NationTest.king("quandoi", "vanlang");
        officer(0);
        Screen army = Play.window(136);
        assertEquals("vanlang", ((TextWidget) army.findWidget(13601)).getText());
        // those asking to enlist: LêLợi taken, then dismissed from the soldiers' list
        Play.tap(136, 13624);
        Play.tap(136, 13811);
        GridList rows = army.getInputCell(13801);
        // Row values are null until the requests arrive.
        Play.waitFor("those asking", () -> rows.childAt(0).getValue() != null);
        NationTest.assertShows(rows.childAt(0), "LêLợi");
        assertEquals("Lv 12", ((TextWidget) ((LayoutGroup) rows.childAt(0)).findChild(30002)).getText());
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findChild(30035));
        // The message is compared exactly as it comes, with no space before the name.
        assertEquals("Thành công yêu cầu Đồng ýLêLợi!", NationTest.message());
        Play.key(-7);
        Play.tap(136, 13623);
        // One soldier of twenty places once LêLợi has joined.
        assertEquals("1 / 20", ((TextWidget) army.findWidget(13608)).getText());     // Lính
        Play.tap(136, 13624);
        Play.tap(136, 13810);
        Play.waitFor("the soldier", () -> NationTest.texts(army.getInputCell(13801).childAt(0)).contains("Lính"));
        Play.tapAt(army.getInputCell(13801).childAt(0));
        SocialTest.menu(TextTables.getText(200));
        Play.tap(14, 2);
        assertEquals("Thành công kích người chơi khỏi quân đội!", NationTest.message());
        Play.key(-7);
        // the palace's next level (15059)
        Play.tap(136, 13625);
        GridList facilities = army.getInputCell(13901);
        Play.tapAt(((LayoutGroup) facilities.childAt(0)).findByKind(13905));
        NationTest.choose(15, 2, TextTables.getText(140));
        assertTrue(NationTest.message().endsWith("thăng cấp thành công!"));
        Play.key(-7);
        // The facility row must now show level 2.
        assertTrue(((TextWidget) ((LayoutGroup) facilities.childAt(0)).findByKind(13903)).getText().contains("Lv 2"));
        // the war's reward, once a day
        int knb = ActionDispatcher2.player.ironGoal;
        officer(1);
        assertEquals("10KNB20Lá1000Bạc", NationTest.message());
        assertEquals(knb + 10, ActionDispatcher2.player.ironGoal);
        // A second claim on the same day is refused and adds nothing.
        officer(1);
        assertEquals("Hôm nay mi đã nhận thưởng quốc chiến rồi!", NationTest.message());
    }
}
