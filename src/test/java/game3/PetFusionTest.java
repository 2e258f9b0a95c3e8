package game3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pet fusion: the tamer's service (10911) opens the pet fusion shop (window 201 of kind 4, 11509);
 * "Hợp thành" on a pet asks it in fusion mode (choice 55, 11511) and shows it in window 52 of
 * kind 4, whose "Hợp thành ngay" (11327) has the materials chosen (11513) and, confirmed, makes
 * the pet (11510) from one Da Thú and one Quặng Sắt, which leave the bag (the bag's data block
 * comes before the reply's message); its "Chọn tài liệu" (11328) lists them (11512) in window 121,
 * where the ones picked make it.
 */
public class PetFusionTest {

    @Test
    public void fuseAPet() throws Exception {
        Play.start();
        Play.enterWorld("hopthu");
        Inventory bag = ItemsTest.bag();
        // The counts before fusing are kept, because each fusion takes one of each.
        int hides = bag.countOf(402), ores = bag.countOf(401);
        ForgeTest.talk("Thú Sư");
        Screen shop = Play.window(201);
        LayoutGroup second = (LayoutGroup) shop.getInputCell(20102).childAt(1);
        assertEquals("Hỏa Kỳ Lân", ((TextWidget) second.findChild(918)).getText());
        Play.tapAt(second);
        Play.tap(201, 11195);
        // Choice 0 asks for the pet in fusion mode.
        RefineTest.choose(0);
        Screen pet = Play.window(52);
        assertEquals("Hỏa Kỳ Lân", ((TextWidget) pet.findWidget(52)).getText());
        Play.tapAt(pet.getInputCell(59).findByKind(11327));
        Play.tap(14, 2);
        // The bag's data comes before the message, so once window 7 is on top the counts are
        // already updated.
        Play.waitFor("the fusion's message", () -> Screen.topWindow() != null && Screen.topWindow().getChildCount() == 7);
        assertEquals("Hợp thành thành công: Hỏa Kỳ Lân!", Play.message());
        assertEquals(hides - 1, bag.countOf(402));
        assertEquals(ores - 1, bag.countOf(401));

        // "Chọn tài liệu" (11328) lists the bag's materials (11512) in window 121; the two picked
        // go into the fusion
        Play.key(-7);
        Play.tapAt(Play.window(52).getInputCell(59).findByKind(11328));
        GridList materials = Play.window(121).getInputCell(12101);
        // Both materials are picked before "Hợp thành ngay" is used.
        Play.tapAt(((LayoutGroup) materials.childAt(0)).findByKind(12103));
        Play.tapAt(((LayoutGroup) materials.childAt(1)).findByKind(12103));
        Play.tap(121, 12106);
        Play.tap(14, 2);
        // The totals are minus two, because the first fusion has already taken one of each.
        Play.waitFor("the picked materials used", () -> bag.countOf(402) == hides - 2);
        assertEquals(ores - 2, bag.countOf(401));
    }
}
