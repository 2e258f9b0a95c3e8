/*
 * Runs three item-workshop flows for the current player: decomposing queued equipment, fusing a
 * catalogue item with an inventory material, and exchanging honor, arena or sky points for
 * catalogue items. Each flow checks the player and inventory, builds a Packet, calls Network.send
 * and then Network.receive, and reads the reply fields in a fixed order to update the inventory,
 * points and dialogs. Shared static state ties the flows together: player is the acting character,
 * pendingList holds the items queued for decomposition, and bonusB is the catalogue tab id sent
 * with every list and action request. Fusion must run in order: readFusionItems fills the
 * catalogue, chooseFusionMaterial and applyFusionMaterial store the chosen entry and material on
 * the dialog's Paginator, and performFusion reads them back. After that, showFusionResult and
 * continueFusion drive any further rounds.
 */
package game2;
import java.util.Hashtable;
import java.util.Vector;

public final class Game {
    // Static state shared with the rest of the client.
    public static int[] cachedInts;
    public static boolean ready;
    public static Animation connection;
    public static int count;
    public static int serverIndex;
    public static String lastMessage;
    public static int counter2;
    public static int clickCount;
    /**
     * Catalogue tab id passed with every fusion and exchange request and to the Rules shop checks.
     */
    public static short bonusB;
    public static int heightValue;
    public static int counter3;
    public static byte flag;
    /**
     * Queue of Item3 entries read by decomposeItems; set to null once a decomposition succeeds.
     */
    public static Vector pendingList;
    /**
     * Acting player whose inventory, currency and point fields these flows update; null makes
     * every flow fail early.
     */
    public static Player2 player;
    public static Hashtable cache;
    private static int posX;
    public static long lastUpdateTime;
    private static int posY;
    private static int posZ;
    public static int counter;

    // ------------------------------------------------------------------
    // decomposeItems
    // ------------------------------------------------------------------

    // Sends the decompose request for every item queued for decomposition,
    // charges half of their summed value and shows the materials received.
    public static boolean decomposeItems(Dialog2 dialog) {
        int materialTotal;
        Inventory inventory;
        Packet responsePacket;
        Packet request;
        Vector items;
        Item3 tempItem;
        byte itemType;
        byte itemCount;

        // Both the player and its inventory must exist; a missing one ends the call with false and
        // no message.
        if (player == null)
            return false;
        inventory = player.inventory;
        if (inventory == null)
            return false;

        // A null list and an empty list are treated the same: nothing is queued, so an error
        // dialog is shown.
        items = pendingList;
        if (items == null || items.isEmpty()) {
            Dialog2.createError("H\u00e3y \u0111\u1eb7t trang b\u1ecb c\u1ea7n ph\u00e2n gi\u1ea3i v\u00e0o \u00f4 ph\u00e2n gi\u1ea3i!");
            return false;
        }

        // Build the decompose request: one entry per queued item (code + useType).
        itemCount = (byte) items.size();
        // The count is narrowed to one byte, and that same byte bounds both loops, so the request
        // and the later removal walk the same entries.
        request = new Packet(11502);
        request.writeByte(itemCount);

        // The request is built while validating; if any entry is null or is not in category group
        // 1 or 2, the whole batch is rejected and the partly built packet is never sent.
        for (int i = 0; i < itemCount; i++) {
            tempItem = (Item3) items.elementAt(i);
            if (tempItem == null) {
                Dialog2.createError("D\u1eef li\u1ec7u v\u1eadt ph\u1ea9m \u00f4 ph\u00e2n gi\u1ea3i l\u1ed7i!");
                return false;
            }
            itemType = tempItem.getCategoryGroup();
            if (itemType != 1 && itemType != 2) {
                Dialog2.createError("Trong \u00f4 ph\u00e2n gi\u1ea3i kh\u00f4ng th\u1ec3 c\u00f3 v\u1eadt ph\u1ea9m kh\u00f4ng ph\u1ea3i trang b\u1ecb!");
                return false;
            }
            request.writeInt(tempItem.itemCode);
            request.writeShort(tempItem.useType);
        }

        // The request and reply are handled one after the other; on a failed send or a null reply
        // nothing is removed and pendingList stays queued.
        if (!Network.send(request))
            return false;

        responsePacket = Network.receive();
        if (responsePacket == null)
            return false;

        // Remove decomposed items from inventory, summing their value.
        materialTotal = 0;
        // Items are removed only after the server has answered, each by its useType, while their
        // values are summed; for example, values 300 and 500 give a total of 800.
        for (int i = 0; i < itemCount; i++) {
            tempItem = (Item3) items.elementAt(i);
            if (tempItem != null) {
                inventory.removeItem(tempItem.useType);
                materialTotal += tempItem.value;
            }
        }
        // Clearing the queue here means a repeated call shows the empty-queue error instead of
        // sending the same items again.
        pendingList = null;

        // Deduct currency 13 worth half the summed value.
        if (materialTotal > 0)
            player.addCurrency(13, -(materialTotal / 2));

        // The charge above uses integer division, so a total of 801 deducts 400 of currency 13;
        // the reply's getSummary then fills the %U placeholder in the success text.
        Network.processRewards(responsePacket);

        Dialog2.openDialogWithType(Strings.getText(15), GameUtil.fillPlaceholder(
                "Ph\u00e2n gi\u1ea3i th\u00e0nh c\u00f4ng, \u0111\u00e3 cho v\u00e0o t\u00fai.\nNh\u1eadn \u0111\u01b0\u1ee3c c\u00e1c v\u1eadt li\u1ec7u: \n%U",
                responsePacket.getSummary()), 6, true);

        // Event 150 tells the caller's dialog to refresh; a null dialog is allowed and skips this
        // step.
        if (dialog != null) {
            dialog.fireEvent(150);
        }
        return true;
    }

    // ------------------------------------------------------------------
    // fusion
    // ------------------------------------------------------------------

    // Reads the fusion catalogue from the server and returns it as a list of items.
    public static Vector readFusionItems() {
        byte itemCount;
        Vector result;
        ShopItem tempItem;
        Packet response;
        Packet request;
        short tabId;

        tabId = bonusB;
        request = Network.fusionListRequest(tabId);
        if (!Network.send(request))
            return null;

        response = Network.receive();
        if (response == null)
            return null;

        // A zero count shows an error and returns null, so callers get null both for a failed
        // round trip and for an empty catalogue.
        itemCount = response.readByte();
        if (itemCount == 0) {
            Dialog2.createError("D\u1eef li\u1ec7u ti\u1ec7m h\u1ee3p th\u00e0nh l\u1ed7i!");
            return null;
        }

        result = new Vector();

        byte costType;
        int costValue;
        byte materialCount;
        Item3 material;

        // Reads must follow the reply layout exactly: item detail, cost type byte, cost int,
        // material count, the materials, then ownerIndex. An exception ends parsing silently and
        // returns the entries read so far.
        try {
            for (int i = 0; i < itemCount; i++) {
                tempItem = new ShopItem();
                Item3.decodeDetail(tempItem, response);
                tempItem.durability = tempItem.baseStat;

                // Price depends on the currency type.
                costType = response.readByte();
                costValue = response.readInt();
                // Cost types 11, 12 and 13 pick the price field; for example, type 13 with value
                // 5000 sets priceBac to 5000. Any other type still consumes its int, which keeps
                // the stream aligned.
                switch (costType) {
                    case 11:
                        tempItem.priceKnb = costValue;
                        break;
                    case 12:
                        tempItem.priceLa = costValue;
                        break;
                    case 13:
                        tempItem.priceBac = costValue;
                        break;
                    default:
                        break;
                }

                // Materials required for the fusion.
                tempItem.materials = new Vector();
                materialCount = response.readByte();
                // Each material is a string name, a grade byte, an int quantity narrowed to short,
                // and an int item code.
                for (int j = 0; j < materialCount; j++) {
                    material = new Item3();
                    material.name = response.readString();
                    material.grade = response.readByte();
                    material.quantity = (short) response.readInt();
                    material.itemCode = response.readInt();
                    tempItem.materials.addElement(material);
                }

                // ownerIndex is the item code of the source item: chooseFusionMaterial matches
                // inventory items against it, and startFusion compares it with itemCode.
                tempItem.ownerIndex = response.readInt();
                result.addElement(tempItem);
            }
        } catch (Exception e1) {
        }

        return result;
    }

    // Confirms the fusion flow for the chosen catalogue item.
    public static boolean startFusion(Dialog2 dialog, ShopItem item) {
        String confirmText;
        Vector itemNames;
        Vector itemActions;
        Dialog2 confirm;

        // Stops when Access.isAllowed refuses or when no catalogue entry was chosen.
        if (!Access.isAllowed())
            return false;
        if (item == null)
            return false;

        itemNames = new Vector();
        itemActions = new Vector();

        // Row actions run in parallel with the labels: 11184 confirms the fusion and -1 is the
        // cancel row labelled by text 4.
        StringUtil.addMenuItem(itemNames, "\u0110\u1ed3ng \u00fd h\u1ee3p th\u00e0nh", itemActions, 11184);
        StringUtil.addMenuItem(itemNames, Strings.getText(4), itemActions, -1);
        // This first dialog is only used to measure the available text width.
        confirm = Dialog2.createMenu(null, StringUtil.toArray(itemNames), itemActions, ActionHandler.getInstance(), (byte) 26, dialog);

        // When ownerIndex differs from itemCode, the entry turns a different source item into this
        // one, so the text adds a preview of the result, fitted to the measuring dialog's content
        // width minus 14.
        if (item.ownerIndex != item.itemCode) {
            // Different source item: also preview what the fusion can yield.
            confirmText = item.describe(player, false);
            confirmText += GameUtil.fillPlaceholder(
                    "\nH\u1ee3p th\u00e0nh c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c: %U",
                    "\n" + item.getDisplayName(true) + "\n");
            confirmText += item.describeFitted(player, confirm.getContent().getWidth() - 14);
        } else {
            confirmText = item.describe(player, true);
        }

        confirmText += "\n/cff0000C\u01b0\u1eddng h\u00f3a trang b\u1ecb b\u1ea3o l\u01b0u b\u1ea3o th\u1ea1ch v\u00e0 th\u0103ng sao./p";

        // The measuring dialog is removed before the real menu with the same rows is created, so
        // only one confirmation stays open.
        Dialog2.remove(confirm);
        Dialog2.createMenu(confirmText, StringUtil.toArray(itemNames), itemActions, ActionHandler.getInstance(), (byte) 26, dialog);

        return true;
    }

    // Opens the material-chooser dialog: lists the inventory items (from slot 30 on)
    // with the same item code as the catalogue entry's source item.
    public static void chooseFusionMaterial(Dialog2 dialog, ShopItem item) {
        Vector sources;
        Vector labels;
        Vector choices;
        int targetCode;
        Item3 target;
        Dialog2 chooser;
        Inventory inventory;

        if (dialog == null || item == null)
            return;

        // sources stays null when the player or inventory is missing, and that case takes the same
        // path as finding no match.
        sources = null;
        if (player != null && (inventory = player.inventory) != null) {
            sources = new Vector();
            targetCode = item.ownerIndex;
            // Only slots 30 through maxSlot, inclusive, are searched, so items in lower slots are
            // never offered as material.
            for (int i = 30; i <= inventory.maxSlot; i++) {
                target = inventory.getItem(i);
                if (target != null && target.itemCode == targetCode) {
                    sources.addElement(target);
                }
            }
        }

        if (sources == null || sources.isEmpty()) {
            // No eligible material: proceed with an empty selection.
            applyFusionMaterial(dialog, item, null);
            return;
        }

        // A single eligible material is applied immediately.
        if (sources.size() == 1) {
            applyFusionMaterial(dialog, item, (Item3) sources.elementAt(0));
            return;
        }

        // labels and choices are parallel vectors: the row at index i selects choices element i,
        // and the cancel row added last maps to -1.
        labels = new Vector();
        choices = new Vector();
        for (int i = 0; i < sources.size(); i++) {
            target = (Item3) sources.elementAt(i);
            if (target == null)
                continue;
            labels.addElement(target.name + "(" + formatStars(target.starCur, target.starMax) + ")");
            choices.addElement(target);
        }

        StringUtil.addMenuItem(labels, Strings.getText(4), choices, -1);
        chooser = Dialog2.createMenu(null, StringUtil.toArray(labels), choices, ActionHandler.getInstance(), (byte) 27, dialog);
        // The catalogue entry is stored as the chooser's Paginator writer, so the menu action of
        // type 27 can find it once a material is picked.
        Paginator.create(chooser).setWriter(item);
        // At least two sources reach this point, and all of them are non-null inventory items, so
        // element 0 is a material whose warning is shown first.
        Dialog2.setText(chooser, describeFusionWarning((Item3) choices.elementAt(0)));
    }

    // Builds the warning text shown above the material list while choosing a target.
    public static String describeFusionWarning(Item3 item) {
        // A null item yields an empty string, so the chooser shows no warning text.
        if (item == null)
            return "";
        return GameUtil.fillPlaceholder(
                "H\u00e3y ch\u1ecdn v\u1eadt li\u1ec7u h\u1ee3p th\u00e0nh, h\u1ee3p th\u00e0nh xong kh\u00f4ng th\u1ec3 kh\u00f4i ph\u1ee5c!\n%U (Nh\u1eadn l\u1ea1i x\u00e1c nh\u1eadn ch\u1ecdn) ",
                new StringBuffer().append(item.getDisplayName(true)).append("\n").append(item.getExtraText()).toString());
    }

    // Stores the chosen catalogue item and material on the paginator and runs the fusion.
    public static void applyFusionMaterial(Dialog2 dialog, ShopItem item, Item3 material) {
        Paginator paginator;

        if (dialog == null || item == null)
            return;
        // performFusion reads the writer and model back from this Paginator; a null material is
        // sent as useType -1 and itemCode -1, meaning a fusion without material.
        paginator = dialog.getViewData();
        if (paginator == null)
            return;

        paginator.setWriter(item);
        paginator.setModel(material);
        // Passing null for dialogB makes showFusionResult create a fresh result dialog.
        performFusion(dialog, null);
    }

    // Asks for confirmation, sends the fusion request and applies the result.
    public static boolean performFusion(Dialog2 dialog, Dialog2 dialogB) {
        Inventory inventory;
        Paginator paginator;
        ShopItem target;
        Item3 usedItem;
        Packet response;
        Packet request;
        Item3 newItem;
        Item3 updatedItem;
        byte materialCount;
        byte resultType;

        // Player, inventory, dialog, its Paginator and the stored catalogue entry must all exist;
        // any missing one returns false with no message.
        if (player == null)
            return false;
        inventory = player.inventory;
        if (inventory == null)
            return false;

        if (dialog == null)
            return false;
        paginator = dialog.getViewData();
        if (paginator == null)
            return false;

        target = paginator.getWriter();
        if (target == null)
            return false;

        // Confirm with the player before fusing.
        if (Dialog2.askWithType("H\u1ee3p th\u00e0nh trang b\u1ecb", GameUtil.fillPlaceholder(
                "S\u1eafp h\u1ee3p th\u00e0nh %U !\n%U\n c\u00f3 \u0111\u1ed3ng \u00fd h\u1ee3p th\u00e0nh kh\u00f4ng\uff1f",
                new String[] { target.getDisplayName(true), target.describe(player, false) }), 6) == 20)
            return false;

        // If the confirmation above returns 20, the call has already ended. The target's accuracy
        // and value, capped at Integer.MAX_VALUE, yield three cost figures, and if checkCostDetail
        // rejects them nothing is sent.
        int[] costs = calcStatBonusCapped(new int[] { target.getAccuracy(), target.getValue() }, Integer.MAX_VALUE);
        int costA = costs[0];
        int costB = costs[1];
        int costC = costs[2];

        if (!Unit.checkCostDetail(costA, costB, costC, false))
            return false;

        // The defaults of -1 stand for no material and are sent when the Paginator holds no model.
        short useType = -1;
        int itemCode = -1;
        usedItem = paginator.getModel();
        if (usedItem != null) {
            useType = usedItem.useType;
            itemCode = usedItem.itemCode;
        }

        request = Network.fusionRequest(bonusB, target, useType, itemCode);
        if (!Network.send(request))
            return false;

        response = Network.receive();
        if (response == null)
            return false;

        // The first reply byte selects the path: negative shows the server's message, 1 means
        // prices changed, and any other value continues to the cost and result data.
        resultType = response.readByte();

        if (resultType < 0) {
            Dialog2.createInfo(response.readString());
            return false;
        }

        // readFusionItems makes its own request and reply round trip here; if it returns null, the
        // Paginator receives null items.
        if (resultType == 1) {
            // Prices changed: reload the catalogue and notify the player.
            paginator.setItems(readFusionItems());
            dialog.fireEvent(151);
            Dialog2.createError(
                    "Ng\u01b0\u1eddi qu\u1ea3n l\u00fd \u0111\u00e3 \u0111i\u1ec1u ch\u1ec9nh thu\u1ebf su\u1ea5t khi\u1ebfn gi\u00e1 ti\u1ec1n thay \u0111\u1ed5i, m\u1eddi b\u1ea1n xem!");
            return false;
        }

        // Apply the cost values returned by the server.
        Unit.accumulateCostDiff(response.readInt(), response.readInt(), response.readInt(), null);

        // Apply material usage returned by the server.
        materialCount = response.readByte();
        // Each material entry is an int that is read and dropped, then a short and a byte passed
        // to consumeItem; the dropped int still has to be read to keep later fields aligned.
        for (int i = 0; i < materialCount; i++) {
            response.readInt();
            inventory.consumeItem(response.readShort(), (int) response.readByte());
        }

        // Result item: add a brand-new item, or refresh the stats of an existing one.
        resultType = response.readByte();

        // decodeNew runs before the branch, so the item data always follows the second result
        // byte. Values other than 0, 1 or 2 add nothing but still fire event 151.
        newItem = Item3.decodeNew(response);
        if (resultType == 0) {
            // Brand-new item.
            inventory.putItem(newItem);
            Dialog2.openDialogWithType(Strings.getText(15), GameUtil.fillPlaceholder(
                    "Nh\u1eadn \u0111\u01b0\u1ee3c v\u1eadt ph\u1ea9m m\u1edbi %U", new StringBuffer().append(newItem.getDisplayName(true)).append("\n").append(newItem.describeDetail(player, -1, false)).toString()), 6, true);
        } else if (resultType == 1) {
            // Fused item becomes the selected material for a further fusion.
            inventory.putItem(newItem);
            paginator.setModel(newItem);
            // The model is read back right after being set, so the old and new item passed here
            // are the same object.
            showFusionResult(dialog, newItem, paginator.getModel(), dialogB, (byte) 1);
        } else if (resultType == 2) {
            // Replace mode: read the offered attributes.
            updatedItem = newItem;

            // updatedItem and newItem are the same object. Each of the five attributes is an id
            // byte, a value short and an optional extra short. canReplace decides the extra for
            // four of them, while effect2Extra depends on the decoded item's starMax being above
            // zero.
            boolean canReplace = response.readBoolean();

            // The raw id byte is mapped through StringUtil.toAttributeId before being stored.
            newItem.effect1Id = StringUtil.toAttributeId(response.readByte());
            newItem.effect1Value = response.readShort();
            if (canReplace)
                updatedItem.effect1Extra = response.readShort();

            updatedItem.effect2Id = StringUtil.toAttributeId(response.readByte());
            updatedItem.effect2Value = response.readShort();
            if (updatedItem.starMax > 0)
                updatedItem.effect2Extra = response.readShort();

            updatedItem.effect3Id = StringUtil.toAttributeId(response.readByte());
            updatedItem.effect3Value = response.readShort();
            if (canReplace)
                updatedItem.effect3Extra = response.readShort();

            updatedItem.lockEffect1Id = StringUtil.toAttributeId(response.readByte());
            updatedItem.lockEffect1Value = response.readShort();
            if (canReplace)
                updatedItem.lockEffect1Extra = response.readShort();

            updatedItem.lockEffect2Id = StringUtil.toAttributeId(response.readByte());
            updatedItem.lockEffect2Value = response.readShort();
            if (canReplace)
                updatedItem.lockEffect2Extra = response.readShort();

            // Refresh the values of the used material as well.
            usedItem = paginator.getModel();
            // The material's five value and extra pairs follow only when a material exists and
            // canReplace is true; inside this block canUpdate equals canReplace and is therefore
            // always true.
            if (usedItem != null && canReplace) {
                boolean canUpdate = canReplace;
                Packet responsePacket = response;
                Item3 templateItem = usedItem;

                usedItem.effect1Value = responsePacket.readShort();
                if (canUpdate)
                    templateItem.effect1Extra = responsePacket.readShort();

                templateItem.effect2Value = responsePacket.readShort();
                if (canUpdate)
                    templateItem.effect2Extra = responsePacket.readShort();

                templateItem.effect3Value = responsePacket.readShort();
                if (canUpdate)
                    templateItem.effect3Extra = responsePacket.readShort();

                templateItem.lockEffect1Value = responsePacket.readShort();
                if (canUpdate)
                    templateItem.lockEffect1Extra = responsePacket.readShort();

                templateItem.lockEffect2Value = responsePacket.readShort();
                if (canUpdate)
                    templateItem.lockEffect2Extra = responsePacket.readShort();
            }

            // craftSkill is read last; a non-empty value makes showFusionResult offer the
            // skill-only replacement.
            updatedItem.craftSkill = response.readString();
            showFusionResult(dialog, updatedItem, usedItem, dialogB, (byte) 2);
        }

        // Event 151 refreshes the caller after a successful reply; dialog was already checked for
        // null above.
        if (dialog != null) {
            dialog.fireEvent(151);
        }

        return true;
    }

    // Shows the result dialog of a fusion and lets the player continue
    // (type 1) or choose which parts to replace (type 2).
    private static void showFusionResult(Dialog2 dialog, Item3 newItem, Item3 oldItem, Dialog2 parent, byte type) {
        String body;
        Vector itemNames;
        Vector itemActions;

        if (newItem == null)
            return;

        // With no open result dialog, a new menu of type 28 is created under the caller.
        if (parent == null) {
            // Create the result dialog when none is open yet.
            parent = Dialog2.createMenu(null, null, null, ActionHandler.getInstance(), (byte) 28, dialog);
        }

        itemNames = new Vector();
        itemActions = new Vector();
        // The body starts with the result item's name; the continue action 11185 is always the
        // first row.
        body = "" + GameUtil.fillPlaceholder("H\u1ee3p th\u00e0nh nh\u1eadn \u0111\u01b0\u1ee3c: \n %U", newItem.getDisplayName(true) + "\n");

        StringUtil.addMenuItem(itemNames, "Ti\u1ebfp t\u1ee5c h\u1ee3p th\u00e0nh ", itemActions, 11185);

        if (type == 1) {
            // Append the item's extra text plus a note.
            body += newItem.getExtraText();
            body += "(Ti\u1ebfp t\u1ee5c h\u1ee3p th\u00e0nh c\u00f3 th\u1ec3 t\u1ea1o ra thu\u1ed9c t\u00ednh v\u00e0 k\u0129 n\u0103ng ng\u1eabu nhi\u00ean m\u1edbi\uff09";
        } else if (type == 2) {
            // Replace mode: append the change comparison.
            body += Item3.compareText(newItem, oldItem, (byte) 2) + "\n";
            body += "\uff08D\u00f9ng thay thu\u1ed9c t\u00ednh c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh m\u1edbi, n\u1ebfu kh\u00f4ng gi\u1eef l\u1ea1i thu\u1ed9c t\u00ednh c\u0169)";

            StringUtil.addMenuItem(itemNames, "Thay thu\u1ed9c t\u00ednh v\u00e0 k\u0129 n\u0103ng", itemActions, 11186);

            // Offer attribute-only replacement when the new item has any attribute.
            boolean hasAttribute = newItem.effect1Id != 0 && newItem.effect1Value != 0;
            // hasAttribute becomes true when any of the five slots has both a non-zero id and a
            // non-zero value; for example, id 5 with value 0 does not count.
            if (newItem.effect2Id != 0 && newItem.effect2Value != 0) {
                hasAttribute = true;
            }
            if (newItem.effect3Id != 0 && newItem.effect3Value != 0) {
                hasAttribute = true;
            }
            if (newItem.lockEffect1Id != 0 && newItem.lockEffect1Value != 0) {
                hasAttribute = true;
            }
            if (newItem.lockEffect2Id != 0 && newItem.lockEffect2Value != 0) {
                hasAttribute = true;
            }
            if (hasAttribute)
                StringUtil.addMenuItem(itemNames, "Ch\u1ec9 thay thu\u1ed9c t\u00ednh", itemActions, 11188);
            // Offer skill-only replacement when the item owns a skill.
            if (!StringUtil.isEmpty(newItem.craftSkill))
                StringUtil.addMenuItem(itemNames, "Ch\u1ec9 thay k\u0129 n\u0103ng", itemActions, 11189);
        }

        // Cancel is always the last row, and updateMenu replaces the body and rows of the existing
        // parent dialog.
        StringUtil.addMenuItem(itemNames, Strings.getText(4), itemActions, -1);
        Dialog2.updateMenu(parent, body, StringUtil.toArray(itemNames), itemActions);
    }

    // Executes a continue action chosen in the fusion-result dialog.
    public static void continueFusion(Dialog2 dialog, Dialog2 resultDialog, byte type) {
        Inventory inventory;
        Packet request;
        Packet response;
        Item3 newItem;
        Paginator paginator;

        if (dialog == null)
            return;
        paginator = dialog.getViewData();
        if (paginator == null)
            return;

        // The chosen type is sent unchanged; the reply carries only the new item, with no leading
        // result byte.
        request = Network.continueFusionRequest(type);
        if (!Network.send(request))
            return;

        response = Network.receive();
        if (response == null)
            return;

        newItem = Item3.decodeNew(response);
        // The item is added to the inventory only when the player and inventory exist, but the
        // Paginator model is updated in every case.
        if (player != null && player.inventory != null) {
            inventory = player.inventory;
            inventory.putItem(newItem);
        }

        paginator.setModel(newItem);
        // The result is always shown in type 1 mode, whatever type was requested.
        showFusionResult(dialog, newItem, paginator.getModel(), resultDialog, (byte) 1);
    }

    // ------------------------------------------------------------------
    // points exchange
    // ------------------------------------------------------------------

    // Reads the points-exchange catalogue from the server.
    public static Vector readExchangeItems() {
        Vector result;
        ShopItem tempItem;
        Packet response;
        Packet request;

        request = Network.exchangeListRequest(bonusB);
        if (!Network.send(request))
            return null;

        response = Network.receive();
        if (response == null)
            return null;

        // Unlike readFusionItems, a zero count here returns an empty vector rather than null, and
        // a parse exception returns the entries read so far.
        result = new Vector();
        try {
            byte itemCount = 0;
            itemCount = response.readByte();
            for (int i = 0; i < itemCount; i++) {
                tempItem = new ShopItem();
                Item3.decodeDetail(tempItem, response);
                tempItem.durability = tempItem.baseStat;

                // Exchange price depends on the catalogue tab.
                if (Rules.isHonorShop(bonusB)) {
                    tempItem.priceGold = response.readInt();
                } else if (Rules.isArenaShop(bonusB)) {
                    tempItem.priceRuby = response.readInt();
                } else if (Rules.isSkyShop(bonusB)) {
                    tempItem.priceShell = response.readInt();
                }

                // The price int is read only when the tab is an honor, arena or sky shop. After it
                // come flags as a byte widened to short, then the buyLimit and stockCount shorts
                // that exchangePoints later refreshes.
                tempItem.flags = (short) response.readByte();
                tempItem.buyLimit = response.readShort();
                tempItem.stockCount = response.readShort();

                result.addElement(tempItem);
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Confirms and sends the "points -> item" exchange request.
    public static boolean exchangePoints(Dialog2 dialog, ShopItem item) {
        Player2 self;
        Inventory inventory;
        int count;
        Packet response;
        Packet request;
        Item3 newItem;
        byte category;
        byte resultType;
        int pointsLeft;
        Packet p;
        boolean isVinhDu;
        boolean isThiDau;
        boolean isThienKhong;

        if (!Access.isAllowed())
            return false;
        if (item == null)
            return false;
        self = player;
        if (self == null)
            return false;
        inventory = self.inventory;
        if (inventory == null)
            return false;

        // Default quantity is 1; ask the player through the input dialog when the item allows it.
        count = 1;
        // Items that need a quantity read it as the first int of the input dialog's packet; a null
        // packet means the input was cancelled.
        if (item.needsQuantity()) {
            p = InputDialog.readInput(InputDialog.current());
            if (p == null)
                return false;
            count = p.readInt();
        }
        // A zero or negative quantity is rejected with an error before anything is sent.
        if (count <= 0) {
            Dialog2.createError("S\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m kh\u00f4ng th\u1ec3 nh\u1ecf h\u01a1n 1!");
            return false;
        }

        // The three shop checks on bonusB choose both the price field shown and the player point
        // field updated later.
        isVinhDu = Rules.isHonorShop(bonusB);
        isThiDau = Rules.isArenaShop(bonusB);
        isThienKhong = Rules.isSkyShop(bonusB);

        // Prefix text carrying the consumed points.
        String priceText = "";
        // The shown cost is the unit price times the quantity, for example priceGold 120 times 3
        // shows 360, coloured with 0xFF00; a tab matching no shop leaves the prefix empty.
        if (isVinhDu)
            priceText = ColorText.colorize(
                    GameUtil.fillPlaceholder("\u0110i\u1ec3m Vinh D\u1ef1 %U", (item.priceGold * count) + ""),
                    0xFF00);
        else if (isThiDau)
            priceText = ColorText.colorize(
                    GameUtil.fillPlaceholder("\u0110i\u1ec3m thi \u0111\u1ea5u %U", (item.priceRuby * count) + ""),
                    0xFF00);
        else if (isThienKhong)
            priceText = ColorText.colorize(
                    GameUtil.fillPlaceholder("\u0110i\u1ec3m khi\u00eau chi\u1ebfn Thi\u00ean Kh\u00f4ng %U",
                            (item.priceShell * count) + ""),
                    0xFF00);

        // Ask for confirmation.
        if (Dialog2.askWithType("\u0110\u1ed5i t\u00edch \u0111i\u1ec3m",
                GameUtil.fillPlaceholder(
                        "C\u1ea7n ti\u00eau hao %U\n mi \u0111\u1ed3ng \u00fd c\u1ea7n \u0111\u1ed5i v\u1eadt ph\u1ea9m %U x %U kh\u00f4ng?",
                        new String[] { priceText, item.getDisplayName(true), count + "" }),
                3) == 20)
            return false;

        // Send the exchange request.
        request = Network.exchangeRequest(bonusB, item.itemCode, count);
        // As in the confirmation above, an askWithType reply of 20 has already ended the call
        // before this request is built.
        if (!Network.send(request))
            return false;

        response = Network.receive();
        if (response == null)
            return false;

        // Parse the response: negative = error, 2 = points-only update,
        // 0 = full exchange, anything else fails.
        resultType = response.readByte();

        // A negative result shows the server message, 2 updates only points and quotas, 0
        // completes the exchange, and any other value returns false.
        if (resultType < 0) {
            Dialog2.createInfo(response.readString());
            return false;
        }
        if (resultType == 2) {
            // Only the points and quotas changed.
            pointsLeft = response.readInt();
            // Only the point field of the current shop kind receives the remaining points.
            if (isVinhDu)
                self.honorPoints = pointsLeft;
            else if (isThiDau)
                self.arenaPoints = pointsLeft;
            else if (isThienKhong)
                self.skyPoints = pointsLeft;

            item.buyLimit = response.readShort();
            item.stockCount = response.readShort();
            return true;
        }

        if (resultType != 0)
            return false;

        // An int and a short are read and dropped; the category byte then selects where addItem
        // places the item, and the next int is the remaining points.
        response.readInt();
        response.readShort();
        category = response.readByte();
        pointsLeft = response.readInt();

        // Update the remaining points.
        if (isVinhDu)
            self.honorPoints = pointsLeft;
        else if (isThiDau)
            self.arenaPoints = pointsLeft;
        else if (isThienKhong)
            self.skyPoints = pointsLeft;

        // Build the new item and refresh the catalogue quotas.
        newItem = item.toItem();
        // The new item is built from the catalogue entry, keeps its flags, and recomputes its
        // value from baseValue.
        newItem.flags = item.flags;
        newItem.updateValue(newItem.baseValue);

        // The catalogue quotas are refreshed from the reply so the list reflects the new limit and
        // stock.
        item.buyLimit = response.readShort();
        item.stockCount = response.readShort();

        // Place the item into the inventory.
        inventory.addItem(newItem, (short) category);

        // Event 151 refreshes the calling dialog; a null dialog skips this.
        if (dialog != null)
            dialog.fireEvent(151);

        // The success message is shown through createError, the same call used for error dialogs.
        Dialog2.createError("T\u00edch \u0111i\u1ec3m \u0111\u1ed5i v\u1eadt ph\u1ea9m th\u00e0nh c\u00f4ng!");
        return true;
    }

}
