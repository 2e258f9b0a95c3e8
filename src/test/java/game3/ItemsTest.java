package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The bag from the world: its pages, an item's menu and info, equipping and taking off (the
 * stats follow the reply), using a potion and a chest, and a refused equip; the item catalogue
 * of one "Loại".
 */
public class ItemsTest {

    /** In the world: the soft key Menu, then Túi; the bag 2 on its first tab. */
    static Screen openBag() throws InterruptedException {
        Play.tapAt(PathController.level.findWidget(9));
        Play.tapAt(PathController.level.findWidget(11208));
        return Play.window(2);
    }

    /** Taps the cell of a bag or worn slot, then the row of the item menu 4 with a command. */
    static void itemMenu(int slot, int command) throws InterruptedException {
        Screen bag = Play.window(2);
        // Slots below BAG_START are worn slots with a widget of the same id. Bag slots are cells
        // of grid 34 counted from slot 30, so slot 32 is cell 2 on the page shown.
        itemMenu(slot < Inventory.BAG_START ? bag.findWidget(slot) : bag.getInputCell(34).childAt(slot - 30), command);
    }

    /** Taps a cell (of the bag or a window that holds its items), then the row of the item menu 4 with a command. */
    static void itemMenu(Widget cell, int command) throws InterruptedException {
        Play.tapAt(cell);
        GridList rows = Play.window(4).getInputCell(4);
        for (int i = 0; i < rows.childCount(); i++) {
            // Rows are matched by id, not position, so the order of the menu's rows does not
            // matter.
            if (rows.childAt(i).getId() == command) {
                Play.tapAt(rows.childAt(i));
                return;
            }
        }
        // Fails here, so a missing command is reported now rather than at a later wait.
        fail("the item menu has no command " + command);
    }

    /** The text of the message window 7 on top (its PagedText 3 keeps the text it was given). */
    static String messageText() throws Exception {
        // Read through reflection by the field's name; renaming the field breaks every caller.
        java.lang.reflect.Field text = PagedText.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(Play.window(7).findWidget(3));
    }

    static Inventory bag() {
        return ActionDispatcher2.player.inventory;
    }

    @Test
    public void equipTakeOffUseAndRefuse() throws Exception {
        Play.start();
        Play.enterWorld("tuido");
        Player4 player = ActionDispatcher2.player;
        Screen bag = openBag();
        // the first page shows the bag's first slot, its name and count below the tabs
        assertEquals("Thiết Kiếm x 1", ((TextWidget) bag.findWidget(31)).getText());
        assertEquals(bag().getItem(30), bag.getInputCell(34).childAt(0).getValue());
        Play.tapAt(bag.getInputCell(32).childAt(1));
        // The second page's first cell is empty. The next tap returns to the first page, which
        // itemMenu's slot-to-cell mapping assumes.
        Play.waitFor("the second page", () -> bag.getInputCell(34).childAt(0).getValue() == null);
        Play.tapAt(bag.getInputCell(32).childAt(0));

        // equip the sword (op 9: the reply carries the bonuses); Sức Mạnh +5 while worn
        int strength = player.getStat(6);
        Item3 sword = bag().getItem(30);
        itemMenu(30, 11096);
        // Polled, since the sword moves only when the reply comes.
        Play.waitFor("the sword worn", () -> bag().getItem(8) == sword);
        assertNull(bag().getItem(30));
        assertEquals("--", ((TextWidget) bag.findWidget(31)).getText());
        assertEquals(strength + 5, player.getStat(6));
        assertEquals(sword, bag.findWidget(8).getValue());

        // take it off (op 17: the reply's status gives the money)
        itemMenu(8, 11103);
        Play.waitFor("the sword in the bag", () -> bag().getItem(30) == sword);
        assertEquals(strength, player.getStat(6));
        Play.waitFor("the money", () -> player.getStat(13) == 5000);

        // a potion is used up one at a time, a chest's contents come with the reply
        itemMenu(32, 11104);
        assertEquals("Dùng thành công", ((TextWidget) Play.window(7).findWidget(1)).getText());
        // grade is the stack count: one potion used, 5 becomes 4.
        assertEquals(4, bag().getItem(32).grade);
        // The right soft key closes the message window.
        Play.key(-7);
        // Counted before the chest opens, so the reply's gem shows as one more.
        int gems = bag().countOf(301);
        itemMenu(33, 11104);
        Play.waitFor("the chest's gem", () -> bag().countOf(301) == gems + 1);
        assertEquals(1, bag().getItem(33).grade);
        Play.key(-7);
        // the name line shows a long name whole, not at the width of the first name it showed
        TextWidget name = (TextWidget) bag.findWidget(31);
        Play.tapAt(bag.getInputCell(34).childAt(4));
        assertEquals("Hồng Bảo Thạch x 6", name.getText());
        // The name widget must be at least as wide as its text in smallFont.
        assertTrue(name.getWidth() >= ScreenUtil.smallFont.stringWidth(name.getText()));
        Play.key(-7);

        // the blade needs level 30: refused with the game's message, nothing sent
        itemMenu(37, 11096);
        // 29 levels short of 30 means the player is at level 1.
        assertTrue(messageText().startsWith("Cấp không đủ, còn thiếu 29 cấp"));
        // The blade still sits in bag slot 37; nothing was moved.
        assertEquals(37, bag().getItem(37).useType);

        // the item catalogue ("D. Sách yêu cầu" of the system menu, 16010) by its "Loại": Đao
        MailTest.back(-1);
        Play.leaveWorld("D. Sách yêu cầu");
        Play.tap(124, 12407);
        NationTest.choose(16, 2, "Đao");
        GridList rows = Play.window(124).getInputCell(12401);
        Play.waitFor("the blades", () -> "Long Đao".equals(((TextWidget) ((LayoutGroup) rows.childAt(0)).findByKind(12403)).getText()));
        // Only one blade is listed; the second row holds no value.
        assertNull(rows.childAt(1).getValue());
    }
}
