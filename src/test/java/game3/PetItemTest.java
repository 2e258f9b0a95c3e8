package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Using an item on the pet: window 52's "Đạo cụ" (11135) lists the usable items (window 35 of
 * kind 1, the pet and its item in the page); "Dùng" on the potion sends it aimed at the pet's
 * slot 1 (12001) and, once answered, the potion's HP +100 goes to the pet. A tap on a row that
 * is not selected only selects it. The potential stone, from the bag, rolls the pet's skills
 * (kind 19, 12022), again from the comparison (the bag lets go of the last stone), which its
 * record brings again after entering anew.
 */
public class PetItemTest {

    @Test
    public void potionOnThePet() throws Exception {
        Play.start();
        Play.enterWorld("daocu");
        // The pet arrives after entering, so the test waits for it first.
        Play.waitFor("the pet", () -> ActionDispatcher2.player.getPet() != null);
        MapObject pet = ActionDispatcher2.player.getPet();
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(946));
        Screen dialog = Play.window(52);
        Play.tapAt(dialog.getInputCell(59).findByKind(11135));
        Screen items = Play.window(35);
        LayoutGroup row = (LayoutGroup) items.getInputCell(5).childAt(0);
        assertEquals("Bình Máu x 5", ((TextWidget) row.findChild(6)).getText());
        // The HP before use is kept, because the potion adds exactly 100.
        int hp = pet.getStat(2);
        // a tap on another row only selects it: the chest is not opened, nor the potion used
        Play.tapAt(((LayoutGroup) items.getInputCell(5).childAt(1)).findChild(6));
        Play.tapAt(row.findChild(6));
        // Child 1 of the selected row uses its item.
        Play.tapAt(row.childAt(1));
        // The potion's grade holds its stack count, which drops from 5 to 4.
        Play.waitFor("the potion used", () -> ActionDispatcher2.player.inventory.getItem(32).grade == 4);
        assertEquals(hp + 100, pet.getStat(2));
        // Item 33 keeps its 2, which shows the other row's item was not used.
        assertEquals(2, ActionDispatcher2.player.inventory.getItem(33).grade);

        // the potential stone, used from the open bag: the pet without skills takes the two
        // rolled; a second stone rolls two more, taken in their place with "Đồng ý đổi " (12022)
        Screen.closeAll();
        Screen bag = ItemsTest.openBag();
        ItemsTest.itemMenu(47, 11104);
        // Mode 46 is the window of the first skills rolled.
        Play.waitFor("the first skills", () -> Screen.topWindow().getMode() == 46);
        Pet linh = (Pet) pet;
        assertEquals(2, linh.skills.size());
        RefineTest.choose(1);
        // Mode 45 compares the rolled skills with the ones the pet holds.
        Play.waitFor("the skills to compare", () -> Screen.topWindow().getMode() == 45);
        // "Tiếp tục dùng đá tiềm năng " there uses the last stone (not the bag's first item)
        RefineTest.choose(1);
        // Item 40020 is the stone, and the stack is gone once its last one is used.
        Play.waitFor("the last stone used", () -> ActionDispatcher2.player.inventory.countOf(40020) == 0
                && Screen.topWindow().getInputCell(2).childCount() == 2);
        // the bag open under it lets go of the stone's cell
        assertNull(bag.getInputCell(34).childAt(17).getValue());
        // Element 3 of the list's value holds the skills rolled.
        java.util.Vector rolled = (java.util.Vector) ((Object[]) Play.window(15).getInputCell(2).getValue())[3];
        RefineTest.choose(1);
        // The rolled skills replace the old ones, so the pet still has two.
        Play.waitFor("the new skills", () -> linh.skills.containsAll(rolled) && linh.skills.size() == 2);
        // entered again from the character list: the pet's record holds the skills taken
        Screen.closeAll();
        Play.leaveWorld("Nhân vật");
        Play.enterAgain();
        // A different Pet object shows the skills came from the record and not from the old
        // object.
        Play.waitFor("the pet again", () -> ActionDispatcher2.player.getPet() != null && ActionDispatcher2.player.getPet() != linh);
        // The names are compared because the skill objects are new as well.
        assertEquals(((Skill) rolled.elementAt(0)).name, ((Skill) ((Pet) ActionDispatcher2.player.getPet()).skills.elementAt(0)).name);
    }
}
