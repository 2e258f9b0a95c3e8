package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Upgrading a building of the king's nation: the level goes up and the next level's costs come;
 * the donation window shows what can be given, refuses a gift beyond the player's KNB, and a gift
 * he has (15023) goes from his KNB into the treasury, as merit. The houses built and taken down
 * (15021); the nation activated with his KNB left (15003).
 */
public class NationBuildingTest {

    @Test
    public void upgradeTheFirstBuilding() throws Exception {
        NationTest.king("vuaxay", "auviet");
        MailTest.back(-1);
        // The gifts below count on the player holding 20 KNB: 10 given, then 10 spent on
        // activation.
        StatPointsTest.knb();
        NationTest.openNation();
        Play.tap(79, 11214);
        Play.tap(74, 7404);
        GridList rows = Play.window(74).getInputCell(7504);
        // All six buildings must be listed before row 0 is tapped.
        Play.waitFor("the buildings", () -> rows.childCount() == 6);
        NationTest.assertShows(rows.childAt(0), "Hoàng Cung(Lv 1)");
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findByKind(7508));
        Play.tap(14, 2);
        Play.waitFor("level 2", () -> NationTest.texts(rows.childAt(0)).contains("Hoàng Cung(Lv 2)"));
        Nation nation = Play.window(74).getWindowData().getCacheStore();
        // getLevel(0, 1) is the level now, and getLevel(0, 2) is what the next level costs.
        assertEquals(2, nation.getLevel(0, 1));
        // the reply's record is what the level after it costs
        assertEquals(300, nation.getLevel(0, 2));
        assertTrue(nation.describeUpgrade(0, false).contains("Thăng tới cấp 3"));
        assertEquals(2800, nation.gold);
        // the houses (Nhà Dân) built, then taken down again (15021): level 0, their land back
        Play.tapAt(((LayoutGroup) rows.childAt(2)).findByKind(7508));
        Play.tap(14, 2);
        Play.waitFor("the houses", () -> NationTest.texts(rows.childAt(2)).contains("Nhà Dân(Lv 1)"));
        Play.tapAt(((LayoutGroup) rows.childAt(2)).findByKind(7507));
        Play.tap(14, 2);
        Play.waitFor("no houses", () -> nation.getLevel(2, 1) == 0);
        // Taking the houses down returns their land, leaving 90.
        assertEquals(90, nation.land);
        // donating (7447 of the info page): what can be given, tab by tab, and the treasury now
        Play.tap(74, 7403);
        Play.tap(74, 7447);
        Screen donate = Play.window(103);
        GridList gifts = donate.getInputCell(10307);
        assertEquals(3, gifts.childCount());
        NationTest.assertShows(gifts.childAt(0), "1 vạn Đồng");
        Play.tap(103, 10302);
        // The KNB tab lists five gifts against the first tab's three.
        Play.waitFor("the KNB gifts", () -> gifts.childCount() == 5);
        NationTest.assertShows(gifts.childAt(1), "50 Vàng");
        // The treasury reads 2700 before any gift.
        assertEquals(MathUtil.formatNumber(2700, 1), ((TextWidget) donate.findWidget(10311)).getText());
        // a row carries what it gives: 50 KNB, which the player has not, then 10 of his 20
        Play.tapAt(gifts.childAt(1));
        Play.tap(103, 10306);
        // 50 KNB is more than the player's 20, so the gift is refused.
        assertTrue(NationTest.message().startsWith("Số lượng quyên góp không đủ, thiếu"));
        Play.key(-7);
        Play.tapAt(gifts.childAt(0));
        Play.tap(103, 10306);
        assertEquals("Chúc mừng mi quyên góp thành công! Độ cống hiến hiện tại là 10", NationTest.message());
        // 20 − 10 leaves 10 KNB.
        assertEquals(10, ActionDispatcher2.player.getStat(11));
        // 2700 + 10 = 2710 in the treasury.
        assertEquals(MathUtil.formatNumber(2710, 1), ((TextWidget) donate.findWidget(10311)).getText());
        // the new nation activated (7432 of 79) with the other 10 KNB (15003)
        MailTest.back(79);
        Widget activate = Play.window(79).findWidget(7432);
        assertTrue(activate.isFocusable());
        Play.tapAt(activate);
        Play.tap(14, 2);
        // The last 10 KNB pay for activation, leaving 0.
        Play.waitFor("no KNB", () -> ActionDispatcher2.player.getStat(11) == 0);
        // The button stops being focusable once the nation is active.
        Play.waitFor("activated", () -> !activate.isFocusable());
    }
}
