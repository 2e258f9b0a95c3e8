/*
 * Plays one character through its first quest, the achievement lists and then the lucky draw, so
 * that the reward of the quest achievement is what pays the draw. Every tap comes after a wait on
 * the player or window state that the previous step leaves, because the next widget only exists
 * once that reply has arrived. The name helper lets those waits poll the achievement list as it
 * fills.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The quest achievements (window 91's second group, window 92): met by the first quest handed in,
 * listed to claim (11024), claimed (11025) for its reward, then listed as claimed; its Lá pay a
 * try of the lucky draw.
 */
public class AchievementTest {

    /**
     * The row must be a LayoutGroup holding a TextWidget of kind 9204; a row without an
     * achievement reads as an empty string.
     */
    static String name(GridList rows, int i) {
        return ((TextWidget) ((LayoutGroup) rows.childAt(i)).findByKind(9204)).getText();
    }

    @Test
    public void aQuestHandedInMeetsAnAchievementThatIsClaimed() throws Exception {
        Play.start();
        Play.enterWorld("thanhtuu");
        Player4 player = ActionDispatcher2.player;
        // the first quest: taken from the elder, handed in to the carter in the village
        QuestTest.pick(Play.talkTo("Trưởng Lão"), "Thăm Thanh Thủy Thôn");
        // The first row of cell 6 in talk window 46 accepts the chosen quest.
        Play.tapAt(Play.window(46).getInputCell(6).childAt(0));
        Play.waitFor("the quest taken", () -> player.getQuest((short) 1) != null);
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());
        Play.tapAt(Play.talkTo("Xa Phu").getInputCell(6).childAt(0));
        Play.waitFor("the village", () -> GameCanvas.state == 20 && ActionDispatcher2.getSceneId() == 2);
        Play.tapAt(Play.talkTo("Xa Phu", "Thăm Thanh Thủy Thôn").getInputCell(6).childAt(0));
        Play.waitFor("the quest handed in", () -> player.getQuest((short) 1) == null);
        Play.waitFor("the talk closed", () -> !Screen.hasWindow());

        // Widgets 19 then 11220 of the HUD open the title window 91.
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11220));
        Screen titles = Play.window(91);
        LayoutGroup group = (LayoutGroup) titles.getInputCell(9103).childAt(1);
        assertEquals("Đạt: 1/3", ((TextWidget) group.findByKind(9109)).getText());
        Play.tapAt(group);
        Screen list = Play.window(92);
        GridList rows = list.getInputCell(9201);
        Play.waitFor("the achievement to claim", () -> "Lần đầu".equals(name(rows, 0)));
        // Only one achievement can be claimed, so the second row is blank.
        assertEquals("", name(rows, 1));
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findByKind(9206));
        String reward = Play.message();
        assertTrue(reward, reward.contains("1 phần thưởng thành tựu"));
        Play.key(-7);
        Play.waitFor("the reward's window closed", () -> Screen.topWindow() == list);
        // Tab 9209 lists claimed achievements, and tab 9208 lists those not yet met.
        Play.tapAt(list.getInputCell(240).findChild(9209));
        Play.waitFor("the claimed achievement", () -> "Lần đầu".equals(name(rows, 0)));
        Play.tapAt(list.getInputCell(240).findChild(9208));
        Play.waitFor("the achievements not met", () -> "Giúp Trưởng Lão".equals(name(rows, 0)));
        assertEquals("Luyện thành", name(rows, 1));

        // the reward's 20 Lá pay the lucky draw's try after the free one (11063), 10 Lá
        assertEquals(20, player.getStat(12));
        // Closing every window lets the taps reach the HUD again.
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11282));
        Screen draw = Play.window(209);
        // Waits until the draw window shows the day's values before tapping it.
        Play.waitFor("the day's draw", () -> "777".equals(LuckyDrawTest.text(draw, 20906)));
        Play.tap(209, 11307);
        // The free try comes first and its message is dismissed; the paid try is then confirmed in
        // window 14, which takes 20 Lá down to 10.
        LoginRewardTest.pick(Play.window(15), "Thử vận may ");
        Play.message();
        Play.key(-7);
        LoginRewardTest.pick(Play.window(15), "Thử vận may(Dùng Kim Diệp)");
        Play.tap(14, 2);
        String result = Play.message();
        assertTrue(result, result.contains("thử vận may 2 lần"));
        Play.waitFor("the Lá paid", () -> player.getStat(12) == 10);
    }
}
