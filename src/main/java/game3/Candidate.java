package game3;

import java.util.Vector;

/**
 * The pet fusion of the fusion shop (shop kind 4, "Ti\u1ec7m h\u1ee3p th\u00e0nh tr\u00e2n th\u00fa").
 * <ul>
 * <li>A shop entry (loadAll): the pet it makes (unit, shown with its icon index) and the group, slot
 * and member id that request 11511 asks the pet's full record with (show opens that choice as
 * option window 55, whose handler sends the request and opens the pet in fusion mode 4).</li>
 * <li>A fusion recipe and its materials (fromPet, PageBrowser's queue). The recipe gives the pet
 * made (itemId, level), its costs (knb, wood, silver) and how many materials it takes (max);
 * children are the material candidates the player can pick, each a bag item (id, name, count,
 * level) that is checked when picked.</li>
 * </ul>
 * The pet fusion requests: 11509 lists the shop (forge type), 11512 lists the materials that may go
 * into a pet, 11510 makes the pet. Their reply layouts are read as the callers use the fields.
 */
public final class Candidate {
    /** Bag slot of a material (its item's useType), the id sent with the fusion. */
    public short id;
    /** The pet the recipe makes (its object id). */
    public short itemId;
    /** Quality of a material; for the recipe, the kind of the pet it makes. */
    public byte level;
    /** Number of materials the recipe takes. */
    public int max;
    /**
     * Costs of the fusion in KNB, leaves and silver; openPetSkills lists each one above zero, and
     * craft checks all three before sending.
     */
    public int knb;
    public int wood;
    public int silver;
    /** Id of the recipe (the member id of the pet made), sent with the fusion request. */
    public int flag;
    /**
     * Name of the material, or of the pet the recipe or shop entry makes.
     */
    public String name;
    /**
     * How many of this material the player holds.
     */
    public int count;
    public String description;
    /** Whether this material is picked. */
    public boolean checked;
    /** The material candidates of a recipe. */
    public Vector children;
    /** For a shop entry: the pet it makes, as shown in the list (name, icon sprite, quality). */
    public Pet unit;
    /** For a shop entry: the frame of its list icon. */
    public byte index;
    /** For a shop entry: where the pet sits in the shop's table, sent with request 11511. */
    public byte groupId;
    public byte slot;
    /** For a shop entry: the id the pet's record is asked for with (Member.memberId). */
    public int memberId;

    /**
     * Adds a material candidate; one already listed is not added a second time.
     */
    public final void addChild(Candidate child) {
        // A null child is ignored, so children never holds null from here.
        if (child == null) {
            return;
        }
        if (children == null) {
            children = new Vector();
        }
        // Candidate does not override equals, so this compares identity: the same object is
        // skipped, an equal copy is still added.
        if (!children.contains(child)) {
            children.addElement(child);
        }
    }

    /**
     * True when exactly max materials are picked, which is when the fusion may be confirmed.
     */
    public final boolean isReady() {
        // A max of zero or less is never ready, so a recipe read with no material count cannot be
        // confirmed here.
        if (children == null || max <= 0) {
            return false;
        }
        int picked = 0;
        for (int i = 0; i < children.size(); i++) {
            Candidate child = (Candidate) children.elementAt(i);
            if (child != null && child.checked) {
                picked++;
            }
        }
        // Exactly max: with max 3, four picked materials give false just as two do.
        return picked == max;
    }

    /**
     * The cost need, followed by what the player has of currency code (11 KNB, 12 leaves, 13
     * silver); the part the player has turns red when it falls short.
     */
    public static String formatValue(int have, int need, int code) {
        String held = ScreenUtil.fillPlaceholder("(Hi\u1ec7n c\u00f3 %U)",
                new StringBuffer().append(have).append(MapObject.getCurrencyName(code)).toString());
        // 16711680 is 0xFF0000. For example, have 50 and need 100 give "100 " followed by the held
        // text in red; have 100 leaves it uncoloured.
        if (have < need) {
            held = ColorText.colorize(held, 16711680);
        }
        return new StringBuffer().append(need).append(" ").append(held).toString();
    }

    /**
     * Reads the pet fusion shop of the current forge type (ActionDispatcher2.forgeType) from the
     * server: a count byte, then per entry the group and slot bytes, the member id, the icon index
     * and the pet made (id, name, sprite code, quality, description). Null when the request fails;
     * the shop (Screen.openSelection kind 4) then stays closed.
     */
    public static Vector loadAll() {
        Packet request = new Packet(11509);
        request.write(ActionDispatcher2.forgeType);
        // Null, not an empty list, so the caller can tell a failed request from an empty shop.
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Vector list = new Vector();
        // A signed byte: a count above 127 reads as negative, and the loop adds nothing.
        byte count = response.readByte();
        for (int i = 0; i < count; i++) {
            Candidate entry = new Candidate();
            // The reads must follow the reply layout byte for byte; a field out of order shifts
            // every later read.
            entry.groupId = response.readByte();
            entry.slot = response.readByte();
            entry.memberId = response.readInt();
            entry.index = response.readByte();
            Pet pet = new Pet(null);
            pet.setObjectId(response.readInt());
            pet.setName(response.readString());
            pet.setSpriteCode(response.readInt());
            pet.quality = response.readByte();
            pet.setDescription(response.readString());
            // fromPet sends ownerId first in request 11512 and keeps it as the recipe's flag, so
            // the shop pet carries the entry's member id there.
            pet.ownerId = entry.memberId;
            entry.unit = pet;
            entry.name = pet.getName();
            entry.description = pet.getDescription();
            list.addElement(entry);
        }
        return list;
    }

    /**
     * The fusion of a shop entry (command 11195): option window 55 offers to fuse it or to go
     * back; choosing to fuse asks for the pet with request 11511 (the Member built here) and opens
     * it in fusion mode. A null entry (nothing selected) opens nothing.
     */
    public static void show(Screen screen, Candidate entry) {
        if (entry == null) {
            return;
        }
        Member member = new Member();
        member.groupId = entry.groupId;
        member.slot = entry.slot;
        member.memberId = entry.memberId;
        member.info = entry.unit;
        Vector labels = new Vector();
        Vector values = new Vector();
        labels.addElement("H\u1ee3p th\u00e0nh");
        // The Member is the value of the fuse choice; the window 55 handler needs groupId, slot
        // and memberId for request 11511.
        values.addElement(member);
        labels.addElement(TextTables.getText(4));
        // A null value marks the back choice.
        values.addElement(null);
        // Falls back to the entry's own name when the entry has no pet.
        String title = entry.unit != null ? entry.unit.getName() : entry.name;
        if (!MathUtil.isEmpty(entry.description)) {
            title = title + "\n" + entry.description;
        }
        Screen.createTextWindow(title, MathUtil.toStringArray(labels), values, ActionDispatcher.getInstance(), (byte) 55, screen);
    }

    /**
     * The recipe of a pet shown in fusion mode ("Ch\u1ecdn t\u00e0i li\u1ec7u", command 11328):
     * request 11512 (the pet's owner and object id, the forge type and the pet's kind) answers with
     * the number of materials the fusion takes, its three costs, its description and the bag
     * items that may go into it. The recipe makes this pet, so its item, level and id are the
     * pet's object id, kind and owner id, as with "H\u1ee3p th\u00e0nh ngay" (openPetSkills). Null
     * when the request fails or the pet is null.
     */
    public static Candidate fromPet(Pet pet) {
        if (pet == null) {
            return null;
        }
        Packet request = new Packet(11512);
        request.write(pet.ownerId);
        request.write(pet.objectId);
        request.write(ActionDispatcher2.forgeType);
        request.write(pet.getKind());
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        // The recipe's item, level and flag come from the pet, not the reply; openPetSkills passes
        // the same three values to craft.
        Candidate deck = new Candidate();
        deck.unit = pet;
        deck.itemId = (short) pet.objectId;
        deck.level = pet.getKind();
        deck.flag = pet.ownerId;
        deck.name = pet.getName();
        deck.max = response.readByte();
        deck.knb = response.readInt();
        deck.wood = response.readInt();
        deck.silver = response.readInt();
        deck.description = response.readString();
        // A fresh vector, so materials from an earlier call are not mixed in.
        deck.children = new Vector();
        byte count = response.readByte();
        for (int i = 0; i < count; i++) {
            Candidate material = new Candidate();
            material.id = response.readShort();
            material.name = response.readString();
            material.level = response.readByte();
            material.count = response.readInt();
            deck.children.addElement(material);
        }
        return deck;
    }

    /**
     * "H\u1ee3p th\u00e0nh ngay" (command 11327): request 11513 chose the materials (their bag ids)
     * and gave the costs and the fusion's text; the player confirms the costs and the materials
     * that will be used up, and the fusion is made as with picked materials (craft).
     */
    public static boolean openPetSkills(int ownerId, int objectId, short[] materialIds, String text, int knb, int wood, int silver, byte kind) {
        Player4 player = ActionDispatcher2.player;
        String message = "";
        // With no player, the message lists neither costs nor materials, but the fusion is still
        // offered.
        if (player != null) {
            if (knb > 0) {
                message = message + "KNB" + formatValue(player.ironGoal, knb, 11) + "\n";
            }
            if (wood > 0) {
                message = message + "L\u00e1" + formatValue(player.battleLog, wood, 12) + "\n";
            }
            if (silver > 0) {
                message = message + "B\u1ea1c" + formatValue(player.taskIds, silver, 13) + "\n";
            }
            Inventory inventory = player.inventory;
            if (materialIds != null && inventory != null) {
                for (int i = 0; i < materialIds.length; i++) {
                    Item3 item = inventory.getItem(materialIds[i]);
                    // A material id not found in the bag is left out of the message, but it is
                    // still sent with the fusion.
                    if (item != null) {
                        message = message + ColorText.colorize(item.name, GameData.getQualityColor(item.quality)) + "\n";
                    }
                }
            }
        }
        message = ScreenUtil.formatArgs("Ch\u1ecdn d\u00f9ng: \n%U\n\n"
                + "Sau khi h\u1ee3p th\u00e0nh tr\u00e2n th\u00fa t\u00e0i li\u1ec7u s\u1ebd bi\u1ebfn m\u1ea5t, kh\u00f4ng tr\u1ea3 l\u1ea1i.", new String[] { message, text });
        // objectId becomes the pet made, kind its level and ownerId the recipe id, matching
        // itemId, level and flag in fromPet.
        return craft((short) objectId, kind, materialIds, message, knb, wood, silver, ownerId);
    }

    /**
     * Makes a pet: the player confirms message (the costs and the materials that are used up),
     * the costs are checked, and request 11510 sends the forge type, the recipe id, the pet made
     * (item and level) and the bag ids of the materials. The reply tells whether it worked and
     * what to show. True when the pet was made.
     */
    public static boolean craft(short itemId, byte level, short[] materialIds, String message, int knb, int wood, int silver, int recipeId) {
        // Only answer 10 goes on; any other answer closes without sending anything.
        if (Screen.runDialogWithIcon(TextTables.getText(15), message, 3) != 10) {
            return false;
        }
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        // The request is sent only after the connection and the cost checks pass.
        if (!MapObject.checkCost(knb, wood, silver, false)) {
            return false;
        }
        Packet request = new Packet(11510);
        request.write(ActionDispatcher2.forgeType);
        request.write(recipeId);
        request.write(itemId);
        request.write(level);
        // Null materials send a count of 0 and no ids.
        int count = materialIds == null ? 0 : materialIds.length;
        request.writeByte(count);
        for (int i = 0; i < count; i++) {
            request.write(materialIds[i]);
        }
        if (!PacketFactory.sendSimple(request)) {
            return false;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return false;
        }
        boolean made = response.readBoolean();
        // The reply text is shown whether or not the pet was made.
        Screen.createInfoWindow(response.readString());
        return made;
    }
}
