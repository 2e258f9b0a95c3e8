package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The NPC shop from the world: its goods, selling back from the bag's tab, buying one, a
 * purchase the money does not cover refused before it is sent, and one bought past a full stack.
 */
public class ShopTest {

    /** Taps a row of the window's list 4212 and the button of that label in its group 4225. */
    static void choose(Screen shop, int row, String button) throws InterruptedException {
        // The row is tapped first because the group 4225 shows the buttons of the selected row.
        Play.tapAt(shop.getInputCell(4212).childAt(row));
        LayoutGroup buttons = shop.getInputCell(4225);
        for (int i = 0; i < buttons.childCount(); i++) {
            if (button.equals(((TextWidget) buttons.childAt(i)).getText())) {
                Play.tapAt(buttons.childAt(i));
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    static String name(Screen shop, int row) {
        return ((TextWidget) ((LayoutGroup) shop.getInputCell(4212).childAt(row)).findByKind(4218)).getText();
    }

    /** The whole text shows: it fits its label, and an AnimSprite's box holds it set lower (AnimSprite.paint). */
    static boolean whole(Widget widget) {
        TextWidget label = (TextWidget) widget;
        // An AnimSprite draws its text lower by frameWidth / 4 - 2, at least 0. A frame 24 wide
        // lowers it by 4; one under 8 wide, by 0.
        int lower = label instanceof AnimSprite ? Math.max(0, label.frameWidth() / 4 - 2) : 0;
        // bounds[9] and bounds[11] come off the height before the font's height and the lowering
        // must fit.
        return CardTest.fits(label)
                && label.getHeight() - label.bounds[9] - label.bounds[11] >= label.font.getHeight() + lower;
    }

    @Test
    public void buyAndSellBack() throws Exception {
        Play.start();
        Play.enterWorld("cuahang");
        Player4 player = ActionDispatcher2.player;
        Inventory bag = ItemsTest.bag();
        ForgeTest.talk("Chủ Tiệm");
        Screen shop = Play.window(42);
        Play.waitFor("the goods", () -> "Bình Máu".equals(name(shop, 0)));
        assertEquals("Long Đao", name(shop, 4));

        // Bán: the bag's items; one Hồng Bảo Thạch back for 1 Bạc, the reply tells the money
        Play.tapAt(shop.getInputCell(240).childAt(1));
        Play.waitFor("the bag's items", () -> "Thiết Kiếm".equals(name(shop, 0)));
        // the sword's buttons whole, the widest (text 38) too; then the gem's name and "price X count"
        Play.tapAt(shop.getInputCell(4212).childAt(0));
        LayoutGroup buttons = shop.getInputCell(4225);
        assertTrue(TextTables.getText(38).equals(((TextWidget) buttons.childAt(0)).getText())
                && whole(buttons.childAt(0)) && whole(buttons.childAt(1)));
        choose(shop, 4, TextTables.getText(63));
        // Five gems become four, and the money goes from 5000 to 5001.
        Play.waitFor("the gem sold", () -> bag.countOf(301) == 4);
        assertEquals(5001, player.getStat(13));
        Play.key(-7);
        assertEquals("Hồng Bảo Thạch", ((TextWidget) shop.findWidget(4209)).getText());
        assertTrue(whole(shop.findWidget(4209)) && whole(shop.findWidget(4206)));
        // the five Bình Máu back too, 5 Bạc each: the bag holds none
        while (bag.countOf(201) > 0) {
            choose(shop, 2, TextTables.getText(63));
            Play.key(-7);
        }
        Play.waitFor("the money", () -> player.getStat(13) == 5026);

        // Mua: a Bình Máu for 10 Bạc, a new piece of the bag
        Play.tapAt(shop.getInputCell(240).childAt(0));
        Play.waitFor("the goods", () -> "Bình Máu".equals(name(shop, 0)));
        choose(shop, 0, TextTables.getText(62));
        Play.waitFor("the potion bought", () -> bag.countOf(201) == 1);
        // 5026 - 10 = 5016.
        assertEquals(5016, player.getStat(13));
        Play.key(-7);

        // Long Đao costs 9000: refused by the client, nothing sent
        choose(shop, 4, TextTables.getText(62));
        // 9000 is above the 5016 held, so the refusal comes without a request and the money is
        // unchanged.
        assertTrue(ItemsTest.messageText(), ItemsTest.messageText().contains("không đủ"));
        assertEquals(5016, player.getStat(13));

        // 19 more on the stand-in (the test's own call, as 19 bought would), learnt with "Làm mới": a full stack
        java.lang.reflect.Method give = Class.forName("server.Items").getDeclaredMethod("give", int.class, int.class, int.class);
        give.setAccessible(true);
        give.invoke(null, player.objectId, 201, 19);
        Screen.closeAll();
        Play.leaveWorld("Làm mới");
        // The bought one plus 19 makes 20 in one stack.
        Play.waitFor("the full stack", () -> bag.countOf(201) == 20);

        // the 21st bought lands in a new cell (the record's stack size is 20), the same cells after "Làm mới"
        ForgeTest.talk("Chủ Tiệm");
        Screen again = Play.window(42);
        Play.waitFor("the goods", () -> "Bình Máu".equals(name(again, 0)));
        choose(again, 0, TextTables.getText(62));
        Play.waitFor("the potion bought", () -> bag.countOf(201) == 21);
        Item3 first = bag.findItemByCode(201), last = first;
        // Keeps the last Item3 of code 201 in the bag's listing order, the cell the 21st landed
        // in.
        for (Object it : bag.listItems()) {
            last = ((Item3) it).code == 201 ? (Item3) it : last;
        }
        Screen.closeAll();
        Play.leaveWorld("Làm mới");
        // The refresh builds new items, so a different object for code 201 marks its arrival.
        Play.waitFor("the bag again", () -> bag.findItemByCode(201) != first);
        // useType serves as the cell index: the first cell holds 20, the new cell 1.
        assertEquals(20, bag.getItem(first.useType).grade);
        assertEquals(1, bag.getItem(last.useType).grade);

        // the bought potion is used at once from the bag ("Dùng"; not expired on arrival)
        MailTest.back(-1);
        ItemsTest.openBag();
        ItemsTest.itemMenu(bag.findItemByCode(201).useType, 11104);
        assertEquals("Dùng thành công", ((TextWidget) Play.window(7).findWidget(1)).getText());
    }
}
