package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Storage at the keeper Thủ Kho: the nation's storage lists what it holds; an item of the bag is
 * put in and one of the storage taken out, for none of the merit a donation gave. Refused: the personal storage without a VIP card, the
 * nation's without a nation, an item that costs more merit than the player has. The refusals run
 * first, while the character has no nation yet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StorageTest {

    /** The storage window 95 of the keeper's service in that row (0 personal, 1 national). */
    static void service(int row) throws Exception {
        // Closing every window first makes talkTo start from the map, whatever the previous step
        // left open.
        Screen.closeAll();
        // The keeper's rows used here are 0 personal, 1 national and 3 VIP.
        Play.tapAt(Play.talkTo("Thủ Kho").getInputCell(6).childAt(row));
    }

    static Item3 kept(Screen store, int index) {
        return (Item3) store.getInputCell(9502).childAt(index).getValue();
    }

    /**
     * In name order this test runs before storeAndTakeOut, storedPet and the VIP tests, and the
     * nation is created here. Renaming a test can change that order.
     */
    @Test
    public void refusals() throws Exception {
        Play.inWorld("thukho");
        service(0);
        assertEquals("Mở kho thất bại!", Play.message());
        service(1);
        assertEquals("Mi chưa có quốc gia!", Play.message());
        Screen.closeAll();
        NationTest.openNation();
        Play.tap(79, 7446);
        Play.submit("Tạo quốc gia ", "KhoViệt");
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
        Screen.closeAll();
        Play.tapAt(PathController.level.findWidget(8));      // the main menu's row Đóng
        service(1);
        // the gem costs 20 merit; a new member has none
        ItemsTest.itemMenu(Play.window(95).getInputCell(9502).childAt(1), 11114);
        Play.tap(14, 2);
        assertEquals("Độ Cống Hiến không đủ, cần 20 độ Cống Hiến!", Play.message());
        Play.key(-7);
        assertEquals("Hồng Bảo Thạch", kept(Play.window(95), 1).name);
    }

    @Test
    public void storeAndTakeOut() throws Exception {
        Play.inWorld("thukho");
        StatPointsTest.knb();
        // The donation gives 10 merit, still below the gem's 20.
        assertEquals("Chúc mừng mi quyên góp thành công! Độ cống hiến hiện tại là 10", NationTest.donateKnb(0));
        service(1);
        Screen store = Play.window(95);
        assertEquals("Kho quốc gia", ((TextWidget) store.findWidget(9504)).getText());
        assertEquals("Bình Máu", kept(store, 0).name);
        // the ten Quặng Sắt of bag slot 35 go in, for no merit
        ItemsTest.itemMenu(store.getInputCell(34).childAt(5), 11113);
        Play.submit("Đặt vào kho quốc gia", "10", "0");
        // The ore lands at storage index 3. After the potions at index 0 come out, the rows move
        // up and the ore is at 2.
        Play.waitFor("the ore in the storage", () -> kept(store, 3) != null && kept(store, 3).code == 401);
        assertNull(ActionDispatcher2.player.inventory.getItem(35));
        // the five Bình Máu come out into the bag, onto its five
        ItemsTest.itemMenu(store.getInputCell(9502).childAt(0), 11114);
        Play.tap(14, 2);
        // Five potions out join the five already in slot 32: 5 + 5 = 10.
        Play.waitFor("the potions in the bag", () -> ActionDispatcher2.player.inventory.getItem(32).grade == 10);
        // Merit stays at the donated 10, since neither move cost any.
        assertEquals(10, ActionDispatcher2.player.goods);
        assertEquals(401, kept(store, 2).code);
    }

    /** The pet kept in the nation's storage: its details (C.Tiết, 15075) in the pet window 52. */
    @Test
    public void storedPet() throws Exception {
        Play.inWorld("thukho");
        service(1);
        Screen store = Play.window(95);
        // Waits until row 1 is filled so both rows can be checked for the pet.
        Play.waitFor("the storage", () -> kept(store, 1) != null);
        // The pet (code 501) is at row 0 or row 1; only these two rows are checked.
        int pet = kept(store, 0).code == 501 ? 0 : 1;
        ItemsTest.itemMenu(store.getInputCell(9502).childAt(pet), 11338);
        Play.window(52);
    }

    /**
     * The personal storage, behind the VIP check: the test's own call wears a card on the stand-in
     * and the client. An item stored shows at slot 90, one taken out in the bag, at once.
     */
    @Test
    public void vipStorage() throws Exception {
        Play.inWorld("thukho");
        wearVipCard();
        // wearVipCard acts on the server side only; this item gives the client's bag a card of its
        // own, expiring in 60 minutes.
        Item3 worn = new Item3();
        worn.useType = 17;
        worn.setExpireMinutes(60);
        ActionDispatcher2.player.inventory.addItem(worn);
        // The Da Thú of slot 36 is moved to slot 60 before the window opens, so the window shows
        // it on the bag's page 2.
        toPageTwo(36);
        service(0);
        Screen store = Play.window(95);
        assertEquals("Kho cá nhân", ((TextWidget) store.findWidget(9504)).getText());
        // the six Da Thú, now on the bag's page 2 (slot 60), go in (Cất vào kho), and leave the bag
        Play.tapAt(store.getInputCell(32).childAt(1));
        ItemsTest.itemMenu(store.getInputCell(34).childAt(0), 11111);
        Play.waitFor("the hide in the storage", () -> kept(store, 0) != null && kept(store, 0).code == 402);
        assertNull(ActionDispatcher2.player.inventory.getItem(60));
        // page 1 again, and an empty cell's name "--"
        Play.tapAt(store.getInputCell(32).childAt(0));
        assertEquals(101, ((Item3) store.getInputCell(34).childAt(0).getValue()).code);
        Play.tapAt(store.getInputCell(34).childAt(29));
        assertEquals("--", ((TextWidget) store.findWidget(31)).getText());
        // the name line beside the pages names the selected cell whole
        Play.tapAt(store.getInputCell(9502).childAt(0));
        TextWidget name = (TextWidget) store.findWidget(31);
        assertEquals("Da Thú x 6", name.getText());
        // The name line is at least as wide as its text in the small font, so "Da Thú x 6" is not
        // cut off.
        assertTrue(name.getWidth() >= ScreenUtil.smallFont.stringWidth(name.getText()));
        Play.key(-7);
        // and come out again (Lấy ra) into the first free bag slot, which the bag holds at once
        ItemsTest.itemMenu(store.getInputCell(9502).childAt(0), 11112);
        Play.waitFor("the hide out", () -> kept(store, 0) == null);
        assertTrue(ActionDispatcher2.player.inventory.findItemByCode(402).useType < 90);
    }

    /** The item of a bag slot moved to slot 60, the bag's page 2, on the stand-in and the client (the test's own call). */
    static void toPageTwo(int slot) throws Exception {
        // server.Items.bag returns the server's items of that player, indexed by slot.
        java.lang.reflect.Method bag = Class.forName("server.Items").getDeclaredMethod("bag", int.class);
        // Needed when the method is not public.
        bag.setAccessible(true);
        Object[] held = (Object[]) bag.invoke(null, ActionDispatcher2.player.objectId);
        java.lang.reflect.Field at = held[slot].getClass().getDeclaredField("slot");
        at.setAccessible(true);
        // The item's own slot field is set along with its array index, so the two keep agreeing.
        // held[slot] must hold an item, or this throws.
        at.setInt(held[slot], 60);
        held[60] = held[slot];
        held[slot] = null;
        // The client's item is read before removeAt, which empties the slot, and then placed at
        // slot 60.
        Item3 it = ActionDispatcher2.player.inventory.getItem(slot);
        ActionDispatcher2.player.inventory.removeAt((short) slot);
        ActionDispatcher2.player.inventory.replaceItem(it, (short) 60);
    }

    /** The VIP card worn on the stand-in (the test's own call: VIP cannot be bought here). */
    static void wearVipCard() throws Exception {
        // server.Storage.wearVipCard is called by reflection, as in toPageTwo.
        java.lang.reflect.Method card = Class.forName("server.Storage").getDeclaredMethod("wearVipCard", int.class);
        card.setAccessible(true);
        card.invoke(null, ActionDispatcher2.player.objectId);
    }

    /**
     * The VIP storage (service 10037), behind the card and a VIP level (the test's own calls): the
     * two Rương Gỗ of bag slot 33 go in and come out again into the bag; the window closed with
     * the soft key leaves the bag as it was.
     */
    @Test
    public void vipStorageOfTheKeeper() throws Exception {
        Play.inWorld("thukho");
        wearVipCard();
        ActionDispatcher2.player.setDepth((byte) 1);
        service(3);
        Screen store = Play.window(95);
        assertEquals("Kho VIP", ((TextWidget) store.findWidget(9504)).getText());
        ItemsTest.itemMenu(store.getInputCell(34).childAt(3), 11192);
        Play.waitFor("the chests out of the bag", () -> ActionDispatcher2.player.inventory.getItem(33) == null);
        Play.tap(95, 38);
        Play.tapAt(Play.window(16).getInputCell(2).childAt(2));
        Play.waitFor("the chests in the VIP storage", () -> kept(store, 0) != null && kept(store, 0).code == 202);
        ItemsTest.itemMenu(store.getInputCell(9502).childAt(0), 11193);
        Play.waitFor("the chests taken out", () -> kept(store, 0) == null);
        Play.key(-7);
        assertTrue(ActionDispatcher2.player.inventory.findItemByCode(101) != null);
        // The chests' code is back in the bag, and the item of code 101 is still there.
        assertTrue(ActionDispatcher2.player.inventory.findItemByCode(202).useType < 90);
    }

    /** Another character's storage, from the player menu of the character market (Xem kho). */
    @Test
    public void otherStorage() throws Exception {
        Play.inWorld("thukho");
        ExchangeTest.service(3);
        Play.tapAt(Play.window(204).getInputCell(20408).childAt(0));
        SocialTest.menu(TextTables.getText(205));
        Screen store = Play.window(95);
        assertEquals("Kho cá nhân", ((TextWidget) store.findWidget(9504)).getText());
        assertEquals("Long Đao", kept(store, 0).name);
        assertEquals("Bình Máu", kept(store, 1).name);
    }
}
