package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The smiths beside the entry: the HUD's repair mark names the broken gear, the blacksmith
 * repairs it, the fusion shop 201 makes an item from materials and rolls the sword's effects
 * anew (the long result scrolls, its row "Trở về" closes it), the furnace 128 crafts, sells more
 * crafts, opens a master and lists its materials 129. A tap on a smith talks to it (window 46).
 */
public class ForgeTest {

    /** A tap on a smith, who the player walks up to, then its first service. */
    static void talk(String smith) throws InterruptedException {
        // Child 0 of the talk's cell 6 is the smith's first service.
        Play.tapAt(Play.talkTo(smith).getInputCell(6).childAt(0));
    }

    @Test
    public void repairFuseAndCraft() throws Exception {
        Play.start();
        Play.enterWorld("thoren");
        Player4 player = ActionDispatcher2.player;
        Inventory bag = ItemsTest.bag();

        // the worn helmet is broken: the mark 937 shows and names it
        Widget mark = PathController.level.findWidget(937);
        // The mark becomes focusable only after entry, not at once, hence the wait before the tap.
        Play.waitFor("the repair mark", mark::isFocusable);
        Play.tapAt(mark);
        assertTrue(ItemsTest.messageText().endsWith("Các trang bị hỏng\nMũ Sắt"));
        Play.key(-7);

        // the blacksmith (up): 40 Đồng, the reply tells the money left
        talk("Thợ Rèn");
        Play.tap(14, 2);
        // Slot 12 holds the worn helmet; its durability reads 40 once repaired.
        Play.waitFor("the helmet repaired", () -> bag.getItem(12).durability == 40);
        // Worked: 4960 + 40 = 5000, the silver before the repair.
        assertEquals(4960, player.getStat(13));
        Play.key(-7);

        // the fusion shop (right): Thiết Giáp for 30 Bạc, 3 Quặng Sắt and 2 Da Thú; the KNB and
        // Lá that the test's own call gives (on the stand-in and the client) stay
        java.lang.reflect.Method purse = Class.forName("server.Mail").getDeclaredMethod("money", int.class);
        purse.setAccessible(true);
        int[] money = (int[]) purse.invoke(null, player.objectId);
        money[0] = 20;
        // Index 1 with slot 12 carries the Lá, index 0 with slot 11 the KNB, so server and client
        // agree.
        money[1] = 10;
        player.setSlot(11, 20, null);
        player.setSlot(12, 10, null);
        talk("Lò Hợp Thành");
        Screen shop = Play.window(201);
        assertEquals("Thiết Giáp", ((TextWidget) ((LayoutGroup) shop.getInputCell(20102).childAt(0)).findChild(918)).getText());
        assertEquals("Hồng Bảo Thạch", ((TextWidget) ((LayoutGroup) shop.getInputCell(20102).childAt(1)).findChild(918)).getText());
        Play.tap(201, 11183);
        RefineTest.choose(0);
        Play.tap(14, 2);
        Play.waitFor("the new armour", () -> bag.findItemByCode(105) != null);
        // Worked: 3 ore and 2 hides used leave 7 and 4; 4960 − 30 = 4930; KNB and Lá unchanged at
        // 20 and 10.
        assertEquals(7, bag.countOf(401));
        assertEquals(4, bag.countOf(402));
        assertEquals(4930, player.getStat(13));
        assertEquals(20, player.getStat(11));
        assertEquals(10, player.getStat(12));
        Play.key(-7);
        // the third recipe rolls the sword's effects and skill anew (type 2); both are taken (11505)
        Item3 sword = bag.getItem(30);
        Play.tapAt(shop.getInputCell(20102).childAt(2));
        assertTrue(CardTest.fits(((LayoutGroup) shop.findWidget(20107)).findChild(918)));     // its name, whole
        Play.tap(201, 11183);
        RefineTest.choose(0);
        Play.tap(14, 2);
        Play.waitFor("the choices", () -> Screen.topWindow().getMode() == 28);
        // their text, longer than the half screen the window gives it, scrolls on a tap on the
        // lower half of its bar
        ProgressBar bar = ((LayoutGroup) Play.window(15).findWidget(1)).getScroller();
        // x is offset by bounds[17] then half the width; y at three quarters of the height lies in
        // the bar's lower half.
        int x = bar.getScreenX() + bar.bounds[17] + bar.getWidth() / 2, y = bar.getScreenY() + bar.getHeight() * 3 / 4;
        GameCanvas.instance.pointerPressed(x, y);
        Thread.sleep(100);
        GameCanvas.instance.pointerReleased(x, y);
        // The bar's value, not the text, shows the tap scrolled it.
        Play.waitFor("the text scrolled", () -> bar.value > 0);
        RefineTest.choose(1);
        Play.waitFor("the sword's new skill", () -> bag.getItem(30) != sword && bag.getItem(30).mergeSkill.length() > 0);
        // the sword's set (1) has its bonuses (11501), asked when the shop listed it
        assertTrue(bag.getItem(30).getDescription(player).contains("2 chiếc: "));
        // the result's "Trở về" (-1) closes it
        RefineTest.choose(1);
        Play.window(201);
        MailTest.back(-1);

        // the furnace (left): a craft for 50 Bạc makes two potions; its materials by level
        talk("Thợ Luyện");
        Play.tap(128, 12807);
        Play.tap(14, 2);
        // Worked: 5 potions + 2 from the craft = 7.
        Play.waitFor("the potions", () -> bag.countOf(201) == 7);
        assertEquals("1/5", ((TextWidget) Screen.findWindow(128).findWidget(12801)).getText());
        assertEquals(4840, player.getStat(13));
        // four crafts more use up the day's five; five more for 10 KNB (11516)
        Screen furnace = Screen.findWindow(128);
        TextWidget crafts = (TextWidget) furnace.findWidget(12801);
        // No confirm in the loop: only the first craft and the paid ones below ask for one.
        for (int i = 2; i <= 5; i++) {
            Play.key(-7);
            Play.tap(128, 12807);
            String done = i + "/5";
            Play.waitFor("craft " + i, () -> done.equals(crafts.getText()));
        }
        Play.key(-7);
        Play.tap(128, 12807);
        Play.tap(14, 2);
        // Worked: 20 − 10 KNB = 10, and the day's count goes from 5/5 to 5/10.
        Play.waitFor("more crafts", () -> "5/10".equals(crafts.getText()));
        assertEquals(10, player.getStat(11));
        Play.key(-7);
        // a master opened at random for the last 10 KNB (11517): a craft makes a potion more
        Play.tapAt(furnace.getInputCell(12812).childAt(0));
        RefineTest.choose(1);
        Play.tap(14, 2);
        // The master is chosen at random, so only the payment, 10 − 10 = 0 KNB, is checked.
        Play.waitFor("a master", () -> player.getStat(11) == 0);
        Play.key(-7);
        int potions = bag.countOf(201);
        Play.tap(128, 12807);
        // With a master a craft makes three potions, one more than the two before.
        Play.waitFor("three potions", () -> bag.countOf(201) == potions + 3);
        Play.key(-7);
        Play.tap(128, 12808);
        GridList levels = Play.window(129).getInputCell(12901);
        // Two levels listed; the second row has its level text and its material value set.
        assertEquals(2, levels.childCount());
        assertEquals("2 cấp", ((TextWidget) ((LayoutGroup) levels.childAt(1)).findByKind(12903)).getText());
        assertNotNull(((LayoutGroup) levels.childAt(1)).findByKind(12906).getValue());
    }
}
