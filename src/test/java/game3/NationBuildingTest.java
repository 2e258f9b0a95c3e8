package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Upgrading a building of the king's nation: the level goes up and the next level's costs come. */
public class NationBuildingTest {

    @Test
    public void upgradeTheFirstBuilding() throws Exception {
        NationTest.king("vuaxay", "auviet");
        Play.tap(79, 11214);
        Play.tap(74, 7404);
        GridList rows = Play.window(74).getInputCell(7504);
        Play.waitFor("the buildings", () -> rows.childCount() == 6);
        NationTest.assertShows(rows.childAt(0), "Hoàng Cung(Lv 1)");
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findByKind(7508));
        Play.tap(14, 2);
        Play.waitFor("level 2", () -> NationTest.texts(rows.childAt(0)).contains("Hoàng Cung(Lv 2)"));
        Nation nation = Play.window(74).getWindowData().getCacheStore();
        assertEquals(2, nation.getLevel(0, 1));
        // the reply's record is what the level after it costs
        assertEquals(300, nation.getLevel(0, 2));
        assertTrue(nation.describeUpgrade(0, false).contains("Thăng tới cấp 3"));
        assertEquals(2800, nation.gold);
    }
}
