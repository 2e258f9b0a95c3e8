/*
 * Builds Inventory objects through the item() helper, which places each item at the slot held in
 * its useType, and checks the slot rules that equipping and repairing rest on. The tests cover
 * which worn slots each item type links to, swapping rings between worn slots and the bag, takeOff
 * needing a free bag slot, storage staying outside the free-slot count, copies keeping wear, and
 * hasNewItems picking out only broken worn gear. Worn slots run from 0 to 16, and the bag from
 * BAG_START through slotCount.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.Test;

/** The rules equipping and repairing rest on: worn slots by item type, swaps, a full bag, broken gear. */
public class InventoryTest {

    /**
     * The returned object is the one added to the inventory, so when a test later changes its
     * durability, the inventory sees the change.
     */
    private static Item3 item(int type, int slot, Inventory inv) {
        Item3 it = new Item3();
        it.itemType = (byte) type;
        it.useType = (short) slot;
        it.price = 10;             // full durability
        it.durability = 10;
        inv.addItem(it);
        return it;
    }

    @Test
    public void wornSlotsAreThoseTheSlotPickersOffer() {
        Player4 player = new Player4();
        player.inventory = new Inventory(player);
        // The pickers are static calls, so the player whose items they list is set on
        // ActionDispatcher2 first.
        ActionDispatcher2.player = player;
        // One item of each type from 0 to 34 sits in slots 30 to 64, so every type is available to
        // every picker.
        for (int type = 0; type <= 34; type++) {
            item(type, 30 + type, player.inventory);
        }
        // every item the picker of a worn slot lists can be worn in that slot, and only there
        for (int slot = 0; slot <= 16; slot++) {
            Vector offered = ActionDispatcher2.listItemsOfType((byte) slot);
            // A picker that returns null offers nothing, and that counts as a pass.
            for (int i = 0; offered != null && i < offered.size(); i++) {
                byte type = ((Item3) offered.elementAt(i)).itemType;
                byte[] linked = Inventory.getLinkedSlots(type);
                boolean found = false;
                for (int k = 0; k < linked.length; k++) {
                    found |= linked[k] == slot;
                }
                assertTrue("type " + type + " in slot " + slot, found);
            }
        }
        // Type 27 links to no worn slot, and getLinkedSlots reports that as null rather than as an
        // empty array.
        assertNull(Inventory.getLinkedSlots((byte) 27));
    }

    @Test
    public void equippingSwapsAndTakingOffNeedsRoom() {
        Inventory inv = new Inventory(null);
        // Two rings are worn in slots 2 and 16, and the third waits at slot 40.
        Item3 ring1 = item(9, 2, inv), ring2 = item(9, 16, inv), ring3 = item(9, 40, inv);
        // both ring slots taken: the new ring goes to the first, the old one to the slot it left
        assertEquals(2, inv.findSlot((short) 40));
        assertSame(ring3, inv.getItem(2));
        assertSame(ring1, inv.getItem(40));
        // The moved ring's useType follows its new position, so useType and slot stay in step
        // after a swap.
        assertEquals(40, ring1.useType);
        assertTrue(ring3.isEquipped());
        assertFalse(ring1.isEquipped());
        // a full bag keeps worn gear on
        for (int slot = Inventory.BAG_START; slot <= inv.slotCount; slot++) {
            if (inv.getItem(slot) == null) {
                item(25, slot, inv);
            }
        }
        // takeOff returns -1 when the bag is full and leaves the ring worn. Once slot 45 is
        // emptied, it returns 45, the slot the ring moved to, and slot 16 is left empty.
        assertEquals(-1, inv.takeOff(ring2));
        assertSame(ring2, inv.getItem(16));
        inv.removeAt((short) 45);
        assertEquals(45, inv.takeOff(ring2));
        assertNull(inv.getItem(16));
    }

    @Test
    public void aStoredItemLeavesTheBagAsItWas() {
        Inventory inv = new Inventory(null);
        int free = inv.getFreeSlots();
        item(25, Inventory.STORAGE_START + 5, inv);
        // An item added at a storage slot leaves the free count unchanged, so getFreeSlots counts
        // only slots outside storage.
        assertEquals(free, inv.getFreeSlots());
    }

    @Test
    public void aCopyKeepsItsWear() {
        Item3 worn = item(2, 31, new Inventory(null));
        worn.durability = 3;
        // The copy keeps durability 3 and is not brought back up to the full 10.
        assertEquals(3, worn.copy().durability);
    }

    @Test
    public void onlyBrokenWornGearNeedsRepair() {
        Inventory inv = new Inventory(null);
        Item3 helmet = item(2, 12, inv);
        Item3 spare = item(2, 31, inv);
        spare.durability = 0;
        // The spare at slot 31 is broken but not worn, so it does not count. A null list is
        // accepted when only the yes/no answer is wanted.
        assertFalse(inv.hasNewItems(false, null));
        helmet.durability = 0;
        Vector broken = new Vector();
        assertTrue(inv.hasNewItems(false, broken));
        // Once the helmet worn at slot 12 breaks, it is the only entry added to the list.
        assertEquals(1, broken.size());
        assertSame(helmet, broken.elementAt(0));
    }
}
