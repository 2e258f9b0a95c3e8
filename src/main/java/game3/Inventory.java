/*
 * Holds a player's items in one slot-indexed array, with a parallel byte array of group marks.
 * Worn equipment takes slots 0 to 29, the bag runs from 30 to slotCount, and storage and VIP
 * storage start at 90 and 150; the arrays grow when an item is placed past their end. Lookups scan
 * a range of slots. Changes go through addItem, setItemCount and removeSlot, which write an item's
 * slot into its useType and clear that slot's marks. Equipping swaps items between a bag slot and
 * a worn slot taken from getLinkedSlots, and the static helpers reach a player's inventory for
 * marks and repairs.
 */
package game3;

import java.util.Vector;

/**
 * The items a player carries. Each item sits in the slot given by its useType: slots 0 to 29 are
 * the worn equipment, the bag runs from slot 30 to slotCount, the storage from slot 90 and the VIP
 * storage from slot 150. Items can carry group marks (bit 1 << group) while a window selects them
 * for selling, mailing or decomposing.
 */
public final class Inventory {
    /** First bag slot; the slots below it are the worn equipment. */
    public static final int BAG_START = 30;
    /**
     * Personal storage covers slots 90 to 149, directly after the default bag.
     */
    public static final int STORAGE_START = 90;
    /**
     * VIP storage starts where personal storage ends. Its top is bounded only in isExtraSlotOpen.
     */
    public static final int VIP_STORAGE_START = 150;
    /**
     * Bounds the VIP range: 150 plus 60 gives slots 150 to 209 in isExtraSlotOpen.
     */
    private static final int STORAGE_SIZE = 60;
    private static final int DEFAULT_BAG_SIZE = 60;

    /**
     * Used for the VIP level check, the durability values from getPriceFor and item descriptions.
     */
    public Player4 owner;
    /** Items by slot. */
    public Item3[] items;
    /** The last bag slot. */
    public int slotCount;
    /**
     * One byte per slot, with bit 1 << group set for each group the slot is marked with.
     * ensureSlot keeps this array the same length as items.
     */
    private byte[] marks;

    public Inventory(Player4 owner) {
        this.owner = owner;
        // 30 worn slots plus a 60-slot bag gives 90 entries, slots 0 to 89, so slotCount starts at
        // 89 and the bag is slots 30 to 89.
        this.items = new Item3[BAG_START + DEFAULT_BAG_SIZE];
        this.marks = new byte[this.items.length];
        this.slotCount = this.items.length - 1;
    }

    /**
     * Grows both arrays to exactly slot+1 entries and copies the old contents. For example,
     * placing an item in slot 150 grows them from 90 to 151 entries, and slots 90 to 150 start
     * empty and unmarked.
     */
    private void ensureSlot(int slot) {
        if (slot < this.items.length) {
            return;
        }
        Item3[] grown = new Item3[slot + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        byte[] grownMarks = new byte[slot + 1];
        System.arraycopy(this.marks, 0, grownMarks, 0, this.marks.length);
        this.items = grown;
        this.marks = grownMarks;
        if (slot < STORAGE_START) {
            this.slotCount = slot;
        }
    }

    private boolean inRange(int slot) {
        // Every slot access below goes through this check, so negative or too-large slots read as
        // empty and writes to them are ignored.
        return slot >= 0 && slot < this.items.length;
    }

    // ---------------------------------------------------------------- lookup

    /** The item in a slot, or null. */
    public final Item3 getItem(int slot) {
        return inRange(slot) ? this.items[slot] : null;
    }

    public final boolean contains(short slot) {
        return getItem(slot) != null;
    }

    /** The slot an item is kept in, or -1. */
    public final int indexOf(Item3 item) {
        if (item == null) {
            return -1;
        }
        // Compares identity (==), so an equal but distinct Item3 object is not found.
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /** The first item with an item code, or null. */
    public final Item3 findItemByCode(int code) {
        for (int i = 0; i < this.items.length; i++) {
            // Searches every slot, worn and storage included, and returns the lowest-numbered
            // match.
            if (this.items[i] != null && this.items[i].code == code) {
                return this.items[i];
            }
        }
        return null;
    }

    /** The position of the first bag item of an item type, or -1. */
    public final int indexOfType(byte itemType) {
        // Only the bag (30 to slotCount) is searched; worn and stored items are skipped.
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            if (this.items[i] != null && this.items[i].itemType == itemType) {
                return i;
            }
        }
        return -1;
    }

    /** How many items of a code are held: the counts (grade) of all stacks added up. */
    public final int countOf(int code) {
        int n = 0;
        for (int i = 0; i < this.items.length; i++) {
            Item3 it = this.items[i];
            if (it != null && it.code == code) {
                // A stack whose grade is 0 or less counts as one piece. Stacks of 5 and 0 of the
                // same code give 6.
                n += it.grade > 0 ? it.grade : 1;
            }
        }
        return n;
    }

    /** The empty bag slots. */
    public final int getFreeSlots() {
        int n = 0;
        // Counts only empty bag slots; this is the room addItem has for items without a slot.
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            if (this.items[i] == null) {
                n++;
            }
        }
        return n;
    }

    /** The bag items, in slot order. */
    public final Vector listItems() {
        Vector v = new Vector();
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            if (this.items[i] != null) {
                v.addElement(this.items[i]);
            }
        }
        return v;
    }

    /** True when an item of this code is worn. */
    public final boolean isEquipped(int code) {
        // Only worn slots 0 to 29 are checked.
        for (int i = 0; i < BAG_START && i < this.items.length; i++) {
            if (this.items[i] != null && this.items[i].code == code) {
                return true;
            }
        }
        return false;
    }

    /** The sum of one effect over the worn items. */
    public final int sumEquippedEffect(int effectId) {
        int sum = 0;
        for (int i = 0; i < BAG_START && i < this.items.length; i++) {
            if (this.items[i] != null) {
                // Each worn item reports its own total for the effect, and the totals are added
                // up.
                sum += this.items[i].sumEffectFor(effectId);
            }
        }
        return sum;
    }

    /** True when the slot is a worn-equipment slot. */
    public static boolean isEquippedSlot(short slot) {
        return slot >= 0 && slot < BAG_START;
    }

    /** A bag slot of this inventory: only bag items can be put on sale. */
    public final boolean isStashSlotValid(int slot) {
        // inRange also matters here, since slotCount could lie beyond the array.
        return slot >= BAG_START && slot <= this.slotCount && inRange(slot);
    }

    /** Any slot of this inventory. */
    public final boolean isRetrieveSlotValid(int slot) {
        return inRange(slot);
    }

    /**
     * The worn item of an equipment type (Item3.itemType), or null: the item a new one of that
     * type would be compared with (A Inventory.findSlot(inventory, type)).
     */
    public static Item3 findById(Inventory inventory, int itemType) {
        if (inventory == null) {
            return null;
        }
        // Returns the lowest worn slot holding an item of that type.
        for (int i = 0; i < BAG_START && i < inventory.items.length; i++) {
            Item3 it = inventory.items[i];
            if (it != null && it.itemType == itemType) {
                return it;
            }
        }
        return null;
    }

    /** The item of a template id in a list of items, or null. */
    public static Item3 find(Vector items, int templateId) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            Item3 it = (Item3) items.elementAt(i);
            // The match is on useType, the field this class keeps equal to an item's slot.
            if (it != null && it.useType == templateId) {
                return it;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- changes

    /**
     * Puts an item into its slot (useType); an item without a valid slot goes to the first free
     * bag slot. Returns false when the bag is full.
     */
    public final boolean addItem(Item3 item) {
        if (item == null) {
            return false;
        }
        // A negative useType means the item has no slot yet. The first free bag slot is then
        // chosen and written back into useType, so later lookups and replaceItem agree on where it
        // lives.
        int slot = item.useType;
        if (slot < 0) {
            slot = -1;
            for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
                if (this.items[i] == null) {
                    slot = i;
                    break;
                }
            }
            if (slot < 0) {
                return false;
            }
            item.useType = (short) slot;
        }
        // A useType past the end of the arrays grows them. Whatever item was already in the slot
        // is dropped without being returned.
        ensureSlot(slot);
        this.items[slot] = item;
        // A newly placed item always starts with no group marks.
        this.marks[slot] = 0;
        return true;
    }

    /**
     * Adds count pieces of an item (a purchase): they join a bag stack with the same code while
     * it has room (its stackCount), otherwise the item goes to its slot or the first free bag slot.
     */
    public final boolean addItem(Item3 item, short count) {
        if (item == null) {
            return false;
        }
        if (item.isStackable()) {
            for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
                Item3 it = this.items[i];
                // Joins only another stackable item of the same code that has room for the whole
                // count. A stack of 15 with stackCount 20 takes 5 more but not 6, and a partial
                // fit never splits across stacks. On success the passed item itself is not stored.
                if (it != null && it != item && it.code == item.code && it.isStackable() && it.grade + count <= it.stackCount) {
                    setItemCount((short) i, it.grade + count);
                    return true;
                }
            }
        }
        // Otherwise the item becomes a new stack holding count pieces, stored by its useType or in
        // the first free bag slot.
        item.grade = count;
        return addItem(item);
    }

    /** Adds count to the stack in a slot. */
    public final void addItem(short slot, int count) {
        Item3 it = getItem(slot);
        if (it == null) {
            return;
        }
        // A negative count takes pieces away, and reaching 0 or less empties the slot.
        setItemCount(slot, it.grade + count);
    }

    /** Sets the count of the stack in a slot; a count of 0 or less empties the slot. */
    public final void setItemCount(short slot, int count) {
        Item3 it = getItem(slot);
        if (it == null) {
            return;
        }
        if (count <= 0) {
            removeSlot(slot);
        } else {
            // The count is cast to short, so values above 32767 wrap.
            it.grade = (short) count;
        }
    }

    /** Takes up to count from the stack in a slot and returns how many were taken. */
    public final int consume(short slot, int count) {
        Item3 it = getItem(slot);
        if (it == null || count <= 0) {
            return 0;
        }
        // A grade of 0 or less counts as one piece, so consuming from it empties the slot. With 5
        // held and 8 asked, 5 are taken and the slot is emptied.
        int have = it.grade > 0 ? it.grade : 1;
        int taken = count < have ? count : have;
        setItemCount(slot, have - taken);
        return taken;
    }

    /** Puts an item into a slot, replacing what was there. */
    public final void replaceItem(Item3 item, short slot) {
        // Negative slots are ignored; a null item empties the slot instead.
        if (slot < 0) {
            return;
        }
        if (item == null) {
            removeSlot(slot);
            return;
        }
        // Going through addItem also clears the slot's marks and grows the arrays if the slot lies
        // past their end.
        item.useType = slot;
        addItem(item);
    }

    private void removeSlot(int slot) {
        if (!inRange(slot)) {
            return;
        }
        this.items[slot] = null;
        this.marks[slot] = 0;
    }

    /** Empties a slot; false when it held nothing. */
    public final boolean removeAt(short slot) {
        if (getItem(slot) == null) {
            return false;
        }
        removeSlot(slot);
        return true;
    }

    /** Removes an item from the slot it is kept in. */
    public final boolean removeItem(Item3 item) {
        int slot = indexOf(item);
        if (slot < 0) {
            return false;
        }
        removeSlot(slot);
        return true;
    }

    /** Replaces every item by the items of a list (each goes to its useType slot). */
    public final void setItems(Vector items) {
        // clear resets the marks and the loop drops every item, but the arrays keep their current
        // size.
        clear();
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Item3 it = (Item3) items.elementAt(i);
            // Items with a negative useType go to the first free bag slot. When the bag is full
            // addItem returns false and the item is dropped.
            if (addItem(it)) {
                this.marks[it.useType] = 0;
            }
        }
    }

    /**
     * Clears the group marks; the items stay (copies C and D call clearStorage after it when the
     * storage window closes, B reload: the bag is not emptied there).
     */
    public final void clear() {
        for (int i = 0; i < this.items.length; i++) {
            this.marks[i] = 0;
        }
    }

    /** Drops stacks whose count fell to 0 and timed bag items whose time ran out. */
    public final void reload() {
        // expireTime is compared against the wall clock in milliseconds.
        long now = System.currentTimeMillis();
        for (int i = 0; i < this.items.length; i++) {
            Item3 it = this.items[i];
            if (it == null) {
                continue;
            }
            // Only multi-piece stacks (stackCount above 1) are removed at 0. Timed items that have
            // expired are removed only outside the worn slots, and an expireTime of 0 never
            // expires.
            if ((it.stackCount > 1 && it.grade <= 0) || (it.isTimed() && it.expireTime > 0L && it.expireTime < now && !isEquippedSlot((short) i))) {
                removeSlot(i);
            }
        }
    }

    // ---------------------------------------------------------------- storage

    /** A personal storage slot (90 to 149): its item can be taken out. */
    public final boolean canTake(int slot) {
        // Slot 150 and above belongs to canRecall instead.
        return slot >= STORAGE_START && slot < VIP_STORAGE_START && getItem(slot) != null;
    }

    /** A VIP storage slot (150 and up): its item can be taken out. */
    public final boolean canRecall(int slot) {
        return slot >= VIP_STORAGE_START && getItem(slot) != null;
    }

    /** A bag slot: its item can be put into storage. */
    public final boolean canStore(int slot) {
        // Bag slots up to 89 count here even if slotCount is smaller.
        return slot >= BAG_START && slot < STORAGE_START && getItem(slot) != null;
    }

    /** The personal storage slots are open to every player. */
    public final boolean isSlotOpen(int slot) {
        return slot >= STORAGE_START && slot < VIP_STORAGE_START;
    }

    /** The VIP storage slots open with a VIP privilege. */
    public final boolean isExtraSlotOpen(int slot) {
        // Needs an owner with a VIP level above 0. Without an owner these slots never open.
        return slot >= VIP_STORAGE_START && slot < VIP_STORAGE_START + STORAGE_SIZE && this.owner != null && this.owner.getVipLevel() > 0;
    }

    /**
     * Puts on the item of a bag slot (A bag.equip/equipAt): it goes to the first empty worn slot
     * its type fits, else the first it fits, limited to allowed when given; an item worn there
     * moves to the bag slot the new one left. Returns the worn slot, or -1 when it fits none.
     */
    public final short findSlot(short itemSlot, byte[] allowed) {
        Item3 item = getItem(itemSlot);
        if (item == null) {
            return -1;
        }
        // An item type with no linked slots cannot be worn at all.
        byte[] linked = getLinkedSlots(item.itemType);
        if (linked == null) {
            return -1;
        }
        short first = -1;
        for (int i = 0; i < linked.length; i++) {
            byte s = linked[i];
            // When allowed is given, linked slots missing from it are skipped.
            if (allowed != null) {
                boolean ok = false;
                for (int j = 0; j < allowed.length; j++) {
                    if (allowed[j] == s) {
                        ok = true;
                    }
                }
                if (!ok) {
                    continue;
                }
            }
            // An empty slot wins at once; otherwise the first occupied slot is kept as the one to
            // swap with. Type 13 links slots 8 and 10: if 8 is taken and 10 is empty, 10 is used;
            // if both are taken, the item in 8 is swapped out.
            if (getItem(s) == null) {
                first = s;
                break;
            }
            if (first < 0) {
                first = s;
            }
        }
        // When the found slot is the item's own slot, nothing moves.
        if (first >= 0 && first != itemSlot) {
            Item3 worn = getItem(first);
            // The item leaves its bag slot before it is placed, so it never sits in two slots. The
            // displaced worn item then takes the slot it left.
            removeSlot(itemSlot);
            replaceItem(item, first);
            if (worn != null) {
                replaceItem(worn, itemSlot);
            }
        }
        return first;
    }

    /**
     * Takes off a worn item into the first free bag slot; returns that slot, or -1 when the bag is
     * full or the item is not worn.
     */
    public final int takeOff(Item3 item) {
        // An item that is not held gives -1, which fails isEquippedSlot, so -1 is returned.
        int slot = indexOf(item);
        if (!isEquippedSlot((short) slot)) {
            return -1;
        }
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            if (this.items[i] == null) {
                // The worn slot is emptied first; replaceItem then moves the item into the free
                // bag slot and updates its useType.
                removeSlot(slot);
                replaceItem(item, (short) i);
                return i;
            }
        }
        return -1;
    }

    public final short findSlot(short itemSlot) {
        return findSlot(itemSlot, null);
    }

    // ---------------------------------------------------------------- item lists

    private Vector filter(int what) {
        // Every list scans only the bag, in slot order.
        Vector v = new Vector();
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            Item3 it = this.items[i];
            if (it == null) {
                continue;
            }
            boolean take;
            switch (what) {
                case 0:
                    // Kind 0 takes item types 27 and 28.
                    take = it.itemType == 27 || it.itemType == 28;
                    break;
                case 1:
                    take = it.isType31Effect177();
                    break;
                case 2:
                    take = it.isCode40004Or40015();
                    break;
                case 3:
                    take = it.hasEffect118();
                    break;
                default:
                    take = it.isCode40005() || it.isCode40020() || it.isCode42005();
                    break;
            }
            if (take) {
                v.addElement(it);
            }
        }
        return v;
    }

    /** Bag items that Item3.matchesSlot accepts for a kind (2 is the battle items). */
    public final Vector getItemsByType(int kind) {
        Vector v = new Vector();
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            // Item3.matchesSlot decides whether an item fits the kind.
            if (this.items[i] != null && this.items[i].matchesSlot(kind)) {
                v.addElement(this.items[i]);
            }
        }
        return v;
    }

    /** World and everyday items. */
    public final Vector getUsableItems() {
        return filter(0);
    }

    /** Pet skill books. */
    public final Vector getPetSkillItems() {
        return filter(1);
    }

    /** Pet food (items 40004 and 40015). */
    public final Vector getPetFoodItems() {
        return filter(2);
    }

    /** Pet experience items (effect 118). */
    public final Vector getPetBoostItems() {
        return filter(3);
    }

    /** Pet growth items (40005, 40020, 42005). */
    public final Vector getPetEvolveItems() {
        return filter(4);
    }

    /**
     * The gems (item type 30) of the bag that can be inlaid in an item: any gem while nothing is
     * inlaid, else gems of the inlaid power (A Inventory.getMatching, the inlay window's list).
     */
    public final Vector findMatching(Item3 item) {
        if (item == null) {
            return null;
        }
        Vector v = new Vector();
        for (int i = BAG_START; i <= this.slotCount && i < this.items.length; i++) {
            Item3 it = this.items[i];
            // Only bag gems of type 30 qualify, and trade-restricted gems are left out. A gemId of
            // 0 means nothing is inlaid, so every such gem qualifies; otherwise the gem's
            // effect1Type must equal that gemId.
            if (it != null && it.itemType == 30 && !it.isTradeRestricted()
                    && (item.gemId == 0 || it.effect1Type == item.gemId)) {
                v.addElement(it);
            }
        }
        return v;
    }

    /** How many worn items belong to an item set. */
    public final int countEquipped(int setId) {
        int n = 0;
        for (int i = 0; i < BAG_START && i < this.items.length; i++) {
            // Only worn slots count, so bag items of the same set do not.
            if (this.items[i] != null && this.items[i].getSetId() == setId) {
                n++;
            }
        }
        return n;
    }

    /**
     * True when a worn item is broken (durability 0; with all, when anything is worn), as
     * appendText lists them; the items found go into into when given. The HUD's repair mark 937.
     */
    public final boolean hasNewItems(boolean all, Vector into) {
        boolean found = false;
        for (int i = 0; i < BAG_START && i < this.items.length; i++) {
            Item3 it = this.items[i];
            // getPriceFor above 0 marks an item that has durability; such an item counts when its
            // durability is 0 or less. With all set, every worn item counts.
            if (it != null && (all || (it.getPriceFor(this.owner) > 0 && it.durability <= 0))) {
                found = true;
                if (into != null) {
                    into.addElement(it);
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- group marks

    /** Marks a slot with a group; slot -1 or below marks every item. */
    public final void setSlotState(int slot, byte group) {
        // marks are bytes, so only groups 0 to 7 fit. A negative slot marks only slots that hold
        // an item.
        int bit = 1 << group;
        if (slot < 0) {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    this.marks[i] |= bit;
                }
            }
        } else if (inRange(slot)) {
            this.marks[slot] |= bit;
        }
    }

    public final boolean hasMark(int slot, int group) {
        // An out-of-range slot is never marked.
        return inRange(slot) && (this.marks[slot] & (1 << group)) != 0;
    }

    /** Clears one group mark on every item of the player's inventory. */
    public static void clearGroup(Player4 player, int group) {
        Inventory inv;
        if (player == null || (inv = player.inventory) == null) {
            return;
        }
        int bit = 1 << group;
        for (int i = 0; i < inv.marks.length; i++) {
            // bit ^ -1 equals ~bit, so only this group's bit is cleared on every slot.
            inv.marks[i] &= bit ^ -1;
            // Group 1, a mail's attachments: the items openAttachmentPicker flags (2048) are
            // unlocked too, as copy A's unlockSlots(player, 1) does.
            if (group == 1 && i < inv.items.length && inv.items[i] != null) {
                inv.items[i].setSpecialFlag(false);
            }
            // Group 2, the stall's goods when it ends: the items addStallItem (2048) and
            // startSelling (4) flagged as listed are free again.
            if (group == 2 && i < inv.items.length && inv.items[i] != null && inv.items[i].isTradeRestricted()) {
                inv.items[i].setFlag(false, 2048 | 4);
            }
        }
    }

    /**
     * The repair cost of one worn slot (-1 for all): each damaged item costs its missing
     * durability times its level. Unless dryRun, the items are repaired to full durability.
     */
    public static int describeItem(Player4 player, short slot, boolean dryRun) {
        Inventory inv;
        if (player == null || (inv = player.inventory) == null) {
            return 0;
        }
        int cost = 0;
        for (int i = 0; i < BAG_START && i < inv.items.length; i++) {
            // A slot of 0 or more restricts the loop to that one worn slot.
            if (slot >= 0 && i != slot) {
                continue;
            }
            Item3 it = inv.items[i];
            int max;
            // getPriceFor serves as the full durability here. Items whose value is 0 or less, or
            // whose durability is already full, cost nothing.
            if (it == null || (max = it.getPriceFor(player)) <= 0 || it.durability >= max) {
                continue;
            }
            int level = it.requiredLevel > 0 ? it.requiredLevel : 1;
            // Full durability 100, durability 40 and requiredLevel 12 cost 60 * 12 = 720. A
            // requiredLevel of 0 or less counts as 1.
            cost += (max - it.durability) * level;
            if (!dryRun) {
                // With dryRun the cost is only quoted, and nothing changes.
                it.durability = (short) max;
            }
        }
        return cost;
    }

    /** The description of an item of this inventory for its owner. */
    public final String describeItem(Item3 item) {
        // A null item describes as an empty string.
        return item == null ? "" : item.getFullDescription(this.owner, item.useType, true);
    }

    /** Appends the names of the worn items that are broken (durability 0), one per line. */
    public final void appendText(boolean all, StringBuffer out) {
        for (int i = 0; i < BAG_START && i < this.items.length; i++) {
            Item3 it = this.items[i];
            if (it != null && (all || (it.getPriceFor(this.owner) > 0 && it.durability <= 0))) {
                // Each name is preceded by a newline, so the text starts with a line break when
                // anything is appended.
                out.append("\n").append(it.name);
            }
        }
    }

    /**
     * The equipment slots that items of an item type can be worn in: the inverse of the slot
     * pickers' table (ActionDispatcher2.listItemsOfType).
     */
    public static byte[] getLinkedSlots(byte itemType) {
        // Item types 13 to 24 and 34 share the two slots 8 and 10.
        if (itemType >= 13 && itemType <= 24 || itemType == 34) {
            return new byte[]{8, 10};
        }
        switch (itemType) {
            case 9:
                return new byte[]{2, 16};
            case 32:
                return new byte[]{1};
            default:
                break;
        }
        // types 0 to 12 (rings apart), each to its one slot
        byte[] slots = {7, 5, 12, 13, 11, 4, 9, 6, 0, -1, 14, 15, 3};
        if (itemType >= 0 && itemType < slots.length) {
            // Type 0 maps to slot 7, for example. Type 9 returns from the switch above, so its -1
            // entry is never used.
            return new byte[]{slots[itemType]};
        }
        return null;
    }

    /** Slot types whose candidate list only offers item types the bag already holds. */
    public static boolean filtersByOwnedType(short slotType) {
        // True for any slot type from 30 up.
        return slotType >= BAG_START;
    }
}
