/*
 * Turns user commands on item, stall, storage, account and nation menus into actions. Each handler
 * reads the acting Player2 from the menu's root widget data and looks at the command number and at
 * the focused widget or selected list row. It then sends a request through PacketFactory, opens a
 * follow-up menu or form, or refreshes the current dialog. Item rows reach buildItemMenu, which
 * fills a popup's buttons from two parallel vectors of labels and command ids. A TextBubble kept
 * as the root widget's first child shows item details beside the selected row, and updateHintPopup
 * dismisses it after a text command or when the menu closes.
 */
package app.ui;
import java.util.Vector;

public final class ActionDispatcher implements Handler {
    private static ActionDispatcher instance;

    /**
     * Sets the loading hint before the blocking send so it is on screen while the request waits.
     * Effect 6 is added only when sendWithTimeout reports success, so a timed-out or failed send
     * adds nothing beyond the hint.
     */
    public static final void loadCharacter() {
        PacketFactory.hint = "T\u1ea3i nh\u00e2n v\u1eadt...";
        if (!PacketFactory.sendWithTimeout(PacketFactory.buildRankRequest())) {
            return;
        }
        AccountManager.addEffect(6);
    }

    /**
     * Collects items from AccountManager.player's inventory that are appraisable and not
     * equippable. It opens a selection menu of them with action 4, and the menu's paginator is
     * filtered by the given player. A missing player, a missing inventory or an empty result shows
     * a notice instead.
     */
    private void chooseAppraisalItem(final Player2 player, final MenuScreen parent) {
        final Player2 player2 = AccountManager.player;
        Vector appraisableItems;
        if (player2 == null) {
            appraisableItems = null;
        } else {
            final Inventory inventory;
            if ((inventory = player2.inventory) == null) {
                appraisableItems = null;
            } else {
                final Vector<GameItem> vector = new Vector<GameItem>();
                // Only slots from 30 up to slotCount inclusive are scanned. With slotCount 35 that
                // is six slots, 30 through 35. With slotCount below 30 the loop does not run and
                // the notice is shown.
                for (int i = 30; i <= inventory.slotCount; ++i) {
                    final GameItem slot;
                    if ((slot = inventory.getItemAt(i)) != null && slot.isAppraisable() && !slot.isEquippable()) {
                        vector.addElement(slot);
                    }
                }
                appraisableItems = vector;
            }
        }
        final Vector vector2 = appraisableItems;
        if (appraisableItems == null || vector2.size() <= 0) {
            MenuScreen.showNotice("Trong t\u00fai kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m \u0111\u01b0\u1ee3c gi\u00e1m \u0111\u1ecbnh!");
            return;
        }
        // A null is placed at index 0 so the first menu row has no item behind it. Every real item
        // therefore sits one index after its position in the scan, and buildItemNames receives the
        // vector with that null.
        vector2.insertElementAt(null, 0);
        Paginator.from(MenuScreen.createMenu(AccountManager.buildItemNames(vector2, true), vector2, -1, this, (byte) 4, parent)).setFilter(player);
    }

    /**
     * Dispatches a command n from an item dialog whose root widget holds the Player2 being shown.
     * Values 1 and 14 close the dialog, 150, 50 and 107 refill it, 17 submits a sale listing and 0
     * acts on the focused widget. Any other value does nothing.
     */
    private void handleItemAction(final MenuScreen menuScreen, final int n) {
        final Player2 player;
        // Without a player in the root data nothing can be acted on, so every command is ignored.
        if ((player = (Player2) menuScreen.getRootWidget().getData()) == null) {
            return;
        }
        if (n != 1 && n != 14) {
            if (n == 150) {
                MenuScreen.fillDialogData(menuScreen, player, false);
                return;
            }
            if (n != 50 && n != 107) {
                if (n == 17) {
                    // read the two prices and the quantity from the input form and put the selected item up for sale
                    final Packet reply;
                    if ((reply = FormScreen.requestInput(18)) == null) {
                        return;
                    }
                    // The reply fields are read in the order price1, price2, quantity. For
                    // example, price1 0, price2 500 and quantity 3 pass both checks below, while a
                    // quantity of 200 exceeds 127 and is dropped.
                    final int price1 = reply.readInt();
                    final int price2 = reply.readInt();
                    final int quantity = reply.readInt();
                    // A listing with both prices zero is dropped silently, as is a quantity of
                    // zero or less or one that does not fit in a byte.
                    if (price1 == 0 && price2 == 0) {
                        return;
                    }
                    if (quantity <= 0 || quantity > Byte.MAX_VALUE) {
                        return;
                    }
                    final GameItem gameItem = ((Paginator) menuScreen.getContent()).getSelectedItem();
                    // The quantity is narrowed to a byte. The check above keeps it within range.
                    final byte count = (byte) quantity;
                    // listed stays false for a missing inventory, no selected item or a failed
                    // send. The inventory is reduced only after the request succeeded, so a
                    // timed-out listing keeps the items.
                    boolean listed;
                    if (player == null) {
                        listed = false;
                    } else {
                        final Inventory inventory;
                        if ((inventory = player.inventory) == null) {
                            listed = false;
                        } else if (gameItem == null) {
                            listed = false;
                        } else if (!PacketFactory.sendWithTimeout(PacketFactory.buildListingRequest(gameItem, count, price1, price2))) {
                            listed = false;
                        } else {
                            // Removes the listed count through the item's category. Listing 3 of
                            // an item passes 3 with that item's category.
                            inventory.consume(gameItem.category, (int) count);
                            MenuScreen.showNotice("Treo b\u00e1n th\u00e0nh c\u00f4ng!");
                            listed = true;
                        }
                    }
                    if (listed) {
                        // The fresh list from ShopItem.getListedItems goes one of two ways. Under
                        // menu command 41 it goes straight into the current paginator, followed by
                        // a move to view 108. Otherwise it goes into AccountManager.stallItems
                        // before the dialog is refilled.
                        final Vector listedItems = ShopItem.getListedItems();
                        switch (menuScreen.getCommand()) {
                            case 41:
                                ((Paginator) menuScreen.getContent()).setItems(listedItems);
                                menuScreen.navigateTo(108);
                                return;
                            default:
                                AccountManager.stallItems = listedItems;
                                MenuScreen.fillDialogData(menuScreen, player, false);
                                break;
                        }
                    }
                    return;
                }
                if (n == 0) {
                    final Widget focused;
                    if ((focused = menuScreen.getFocused()) == null) {
                        return;
                    }
                    // gameItem may be null for widgets with no item attached; the cases below
                    // check it before use.
                    final GameItem gameItem = (GameItem) focused.getData();
                    // Index 11316 toggles menu flag 8192 and refills the dialog, so a second press
                    // restores the first state.
                    if (focused.getIndex() == 11316) {
                        if (menuScreen.hasFlag(8192)) {
                            menuScreen.setFlag(false, 8192);
                        } else {
                            menuScreen.setFlag(true, 8192);
                        }
                        MenuScreen.fillDialogData(menuScreen, player, false);
                        return;
                    }
                    // Indexes 38 and 43 are text buttons; their label text, not an id, picks the
                    // command in handleMenuCommand.
                    if (focused.getIndex() == 38 || focused.getIndex() == 43) {
                        handleMenuCommand(menuScreen, ((Label) focused).getText());
                        return;
                    }
                    final ScrollList scrollList;
                    if ((scrollList = menuScreen.findList(240)) == null) {
                        return;
                    }
                    // The text of the selected row in list 240 becomes the popup title.
                    // buildItemMenu compares it with TextTable entries to choose which buttons to
                    // offer.
                    final String text;
                    if ((text = ((Label) scrollList.selected).getText()) == null) {
                        return;
                    }
                    final ScrollList list;
                    if ((list = focused.findParentList()) == null) {
                        return;
                    }
                    final int index;
                    // A focus inside list 32 only closes the hint bubble, and only under menu
                    // commands 68 and 207.
                    if ((index = list.getIndex()) == 32) {
                        if (menuScreen.getCommand() == 68 || menuScreen.getCommand() == 207) {
                            updateHintPopup(menuScreen, null, null, true);
                        }
                        return;
                    }
                    switch (index) {
                        // In list 30 a row with an item opens its action popup. An empty row opens
                        // a menu of equippable items for that slot when the dialog shows the local
                        // player. There the focused widget's index, narrowed to a byte, is the
                        // slot type, and it is stored as the paginator's itemId.
                        case 30: {
                            if (gameItem != null) {
                                buildItemMenu(menuScreen, gameItem, index, text);
                                return;
                            }
                            final Player2 owner;
                            if (menuScreen == null || (owner = (Player2) menuScreen.getRootWidget().getData()) == null || owner == AccountManager.player) {
                                final byte slotType;
                                final Vector equippableItems;
                                // A null or empty list leaves the switch and returns without a
                                // menu.
                                if ((equippableItems = AccountManager.getEquippableItems(slotType = (byte) focused.getIndex())) == null || equippableItems.size() == 0) {
                                    break;
                                }
                                // The same leading null row as in chooseAppraisalItem, so index 0
                                // carries no item.
                                equippableItems.insertElementAt(null, 0);
                                final String[] names;
                                int maxWidth;
                                // The menu is at least MainCanvas.centerX wide; with names
                                // measuring 80 and centerX 120 the width becomes 120.
                                if ((maxWidth = GameUtil.maxWidth(names = AccountManager.buildItemNames(equippableItems, true))) < MainCanvas.centerX) {
                                    maxWidth = MainCanvas.centerX;
                                }
                                Paginator.from(MenuScreen.createMenu(names, equippableItems, maxWidth, this, (byte) 3, menuScreen)).itemId = slotType;
                            }
                            return;
                        }
                        // Under command 68, rows in lists 34 and 41 only update the hint bubble
                        // with the item's description. Under any other command they open the item
                        // popup when an item is present.
                        case 34:
                        case 41:
                            if (menuScreen.getCommand() == 68) {
                                updateHintPopup(menuScreen, list, gameItem, false);
                                return;
                            }
                            if (gameItem == null) {
                                return;
                            }
                            buildItemMenu(menuScreen, gameItem, index, text);
                            return;
                        // A parent list with index 11316 toggles flag 8192 like the focused case
                        // above, but moves to view 108 instead of refilling the dialog.
                        case 11316: {
                            menuScreen.getWidget(11316);
                            if (menuScreen.hasFlag(8192)) {
                                menuScreen.setFlag(false, 8192);
                            } else {
                                menuScreen.setFlag(true, 8192);
                            }
                            menuScreen.navigateTo(108);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            MenuScreen.fillDialogData(menuScreen, player, false);
            return;
        }
        // Closing calls Inventory.clearSlots with 0 and 3 for the shown player and drops the
        // pending selection. Stall items are kept while the player is in a party.
        Inventory.clearSlots(player, 0);
        Inventory.clearSlots(player, 3);
        if (!player.isInParty()) {
            AccountManager.stallItems = null;
        }
        AccountManager.pendingSelection = null;
        menuScreen.dismiss();
    }

    /**
     * Dismisses the hint bubble of the given menu, if it has one.
     */
    public static void closeMenu(final MenuScreen menuScreen) {
        updateHintPopup(menuScreen, null, null, true);
    }

    /**
     * Works on the TextBubble that sits as the first child of the menu's root widget; menus
     * without such a bubble are left alone. With b true the bubble is dismissed. Otherwise it is
     * attached to the selected row of list and shows the full description of gameItem for the
     * local player.
     */
    private static final void updateHintPopup(final MenuScreen menuScreen, final ScrollList list, final GameItem gameItem, final boolean b) {
        if (menuScreen == null) {
            return;
        }
        final Object child;
        if ((child = menuScreen.getRootWidget().getChildAt(0)) != null && child instanceof TextBubble) {
            final TextBubble textBubble = (TextBubble) child;
            if (b) {
                textBubble.dismiss();
                return;
            }
            if (list == null) {
                return;
            }
            final Widget selected;
            if ((selected = list.selected) == null) {
                return;
            }
            GameItem target = gameItem;
            if (gameItem instanceof ShopItem) {
                target = (ShopItem) gameItem;
            }
            // The bubble is attached with flag false for list 34 and true for any other list; a
            // row of list 41, for example, gives true.
            final boolean b2 = list.getIndex() != 34;
            String describeFull;
            // A null item gives a null description, which is still passed to attachTo and measure.
            if (target == null) {
                describeFull = null;
            } else {
                describeFull = target.describeFull(AccountManager.player, textBubble.getLineOffset(8), true);
            }
            textBubble.attachTo(describeFull, selected, b2, 2);
            textBubble.setLabelBounds(TextBubble.measure(describeFull));
        }
    }

    /**
     * Maps the text of a pressed label button to an action by comparing it with TextTable entries
     * 82, 160, 98, 83, 84, 113, 118 and 114, in that order. A blank text or a menu without a
     * player does nothing.
     */
    private static final void handleMenuCommand(final MenuScreen menuScreen, final String s) {
        final Player2 player;
        if ((player = (Player2) menuScreen.getRootWidget().getData()) == null) {
            return;
        }
        if (Util.isBlank(s)) {
            return;
        }
        if (s.equals(TextTable.getText(82))) {
            AccountManager.openStall(menuScreen);
        } else if (s.equals(TextTable.getText(160))) {
            AccountManager.decomposeEquipment(menuScreen);
        } else if (s.equals(TextTable.getText(98))) {
            // Entry 98 passes command 11236 with no menu, while entries 83 and 84 pass the current
            // menu with 11234 and 11235.
            handleCommand((MenuScreen) null, 11236, (MapItem) null);
        } else if (s.equals(TextTable.getText(83))) {
            handleCommand(menuScreen, 11234, (MapItem) null);
        } else if (s.equals(TextTable.getText(84))) {
            handleCommand(menuScreen, 11235, (MapItem) null);
        } else if (s.equals(TextTable.getText(113))) {
            final ScrollList list;
            // A missing list, a missing selection and a selection without data all show the notice.
            if ((list = menuScreen.findList(34)) == null || list.selected == null || list.selected.getData() == null) {
                MenuScreen.showNotice("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m treo b\u00e1n!");
                return;
            }
            final GameItem item;
            FormScreen.createSellListingForm((item = (GameItem) list.selected.getData()).typeId).bindParent(menuScreen).appendItemName(item);
        } else if (s.equals(TextTable.getText(118))) {
            final ScrollList list2;
            if ((list2 = menuScreen.findList(41)) == null || list2.selected == null || list2.selected.getData() == null) {
                MenuScreen.showNotice("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m h\u1ee7y treo b\u00e1n!");
                return;
            }
            // The dialog is refilled only when cancelListing reports success.
            if (ShopItem.cancelListing((ShopItem) list2.selected.getData())) {
                MenuScreen.fillDialogData(menuScreen, player, false);
            }
        } else if (s.equals(TextTable.getText(114))) {
            final ScrollList list3;
            if ((list3 = menuScreen.findList(34)) == null || list3.selected == null || list3.selected.getData() == null) {
                MenuScreen.showNotice("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m t\u01b0\u01a1ng \u1ee9ng!");
                return;
            }
            ShopItem.sendItemAction(menuScreen, (GameItem) list3.selected.getData());
        }
        // Reached after every text, matched or not, except the three notice branches. Those return
        // first and leave the bubble open.
        updateHintPopup(menuScreen, null, null, true);
    }

    /**
     * Builds and shows the action popup for one item. A mount of category 1 owned by the local
     * player goes to the pet screen instead. Otherwise a screen of type 4 gets its buttons from
     * labels in vecCmd and command ids in agAction, filled by Util.addOption. Which pairs are
     * added depends on popupTitle, compared with TextTable entries 0, 116, 117 and 159, and on
     * cmd, the list index the item came from.
     */
    public static void buildItemMenu(MenuScreen menu, GameItem item, int cmd, String popupTitle) {
        Object data = menu.getRootWidget().getData();
        if (item == null || data == null)
            return;
        Player2 player = (Player2) data;
        if (item.isMount()) {
            if (item.category == 1 && player == AccountManager.player) {
                // The active pet, when there is one, gets this item before the pet screen opens.
                Pet pet = (Pet) AccountManager.player.getActivePet();
                if (pet != null)
                    pet.item = item;
                MenuScreen.openScreen(pet, menu);
                return;
            }
        }

        MenuScreen itemMenu;
        (itemMenu = MenuScreen.createScreen(4)).setParent(menu);
        if (itemMenu != null && data != null) {
            // labels and command ids of the popup's buttons, index by index
            Vector agAction = new Vector();
            Vector vecCmd = new Vector();
            byte category = item.getSlotType();
            boolean isEquipped = item.isEquipped();
            String text;
            boolean bAdded;
            // An equippable item fails this test, and unless the title matches a later entry the
            // popup gets no labelled buttons. Another player's item gets a single entry with id
            // -1. Category 17 gets two buttons, and the first label depends on whether
            // getLevelValue is above zero.
            if (popupTitle.equals(TextTable.getText(0)) && !item.isEquippable()) {
                if (player != AccountManager.player) {
                    Util.addOption(vecCmd, TextTable.getText(4), agAction, -1);
                } else if (item.category == 17) {
                    String label = "K\u00edch ho\u1ea1t";
                    if (player.getLevelValue() > 0) {
                        label = "Chi ti\u1ebft";
                    }
                    Util.addOption(vecCmd, label, agAction, 11302);
                    Util.addOption(vecCmd, "chi ti\u1ebft", agAction, 11303);
                } else {
                    // Slot types 1 and 2 start with equip or unequip (11096 or 11103). Then come
                    // socket, lock or star upgrade, compare, appraise, and a last button whose
                    // text and id depend on isValidTarget. Options that do not apply pass a null
                    // label and id -1 to Util.addOption.
                    switch (category) {
                        case 1:
                        case 2:
                            text = isEquipped ? "Th\u00e1o" : "Trang b\u1ecb";
                            Util.addOption(vecCmd, text, agAction, isEquipped ? 11103 : 11096);

                            bAdded = item.hasSockets();
                            text = bAdded ? "Kh\u1ea3m" : null;
                            Util.addOption(vecCmd, text, agAction, bAdded ? 11100 : -1);

                            // An item that is not enhanced offers 11097; an enhanced one offers
                            // 11190 only when starCount is above zero.
                            if (!item.isEnhanced()) {
                                Util.addOption(vecCmd, "Kh\u00f3a", agAction, 11097);
                            } else {
                                bAdded = (item.starCount > 0);
                                text = bAdded ? "Th\u0103ng sao" : null;
                                Util.addOption(vecCmd, text, agAction, bAdded ? 11190 : -1);
                            }

                            // Compare is offered only for an unequipped item whose itemType
                            // Inventory.findByType also finds in the player's inventory.
                            bAdded = ((Inventory.findByType(player.inventory, item.itemType) != null) && !isEquipped);
                            text = bAdded ? "So s\u00e1nh" : null;
                            Util.addOption(vecCmd, text, agAction, bAdded ? 11098 : -1);

                            bAdded = item.isAppraisable();
                            text = bAdded ? "Gi\u00e1m \u0111\u1ecbnh" : null;
                            Util.addOption(vecCmd, text, agAction, bAdded ? 11099 : -1);

                            bAdded = (!isEquipped);
                            if (AccountManager.isValidTarget(player)) {
                                text = bAdded ? TextTable.getText(99) : null;
                                Util.addOption(vecCmd, text, agAction, bAdded ? 11191 : -1);
                            } else {
                                text = bAdded ? TextTable.getText(2) : null;
                                Util.addOption(vecCmd, text, agAction, bAdded ? 11102 : -1);
                            }
                            break;
                        // Slot type 3 toggles with the same 11096 and 11103 ids as types 1 and 2.
                        // It adds 11105 and 11106, and 11102 only while not equipped.
                        case 3:
                            text = isEquipped ? "Ngh\u1ec9" : "Chi\u1ebfn";
                            Util.addOption(vecCmd, text, agAction, isEquipped ? 11103 : 11096);

                            text = "C.Ti\u1ebft";
                            Util.addOption(vecCmd, text, agAction, 11105);
                            text = "\u0110\u1ea1o c\u1ee5";
                            Util.addOption(vecCmd, text, agAction, 11106);

                            bAdded = (!isEquipped);
                            text = bAdded ? "P.sinh" : null;
                            Util.addOption(vecCmd, text, agAction, bAdded ? 11102 : -1);
                            break;
                        case 4:
                            // Slot type 4 offers 11104 only when matchesSlot(1) holds and
                            // isSpecialItem is false. Its last button is 11191 for a valid target
                            // and 11102 otherwise, the same choice the default case makes.
                            if (item.matchesSlot(1) && !item.isSpecialItem()) {
                                Util.addOption(vecCmd, "D\u00f9ng", agAction, 11104);
                            } else {
                                Util.addOption(vecCmd, TextTable.getText(4), agAction, -1);
                            }

                            if (AccountManager.isValidTarget(player)) {
                                Util.addOption(vecCmd, TextTable.getText(99), agAction, 11191);
                                break;
                            }
                            Util.addOption(vecCmd, TextTable.getText(2), agAction, 11102);
                            break;
                        default:
                            Util.addOption(vecCmd, TextTable.getText(4), agAction, -1);

                            if (AccountManager.isValidTarget(player)) {
                                Util.addOption(vecCmd, TextTable.getText(99), agAction, 11191);
                                break;
                            }
                            Util.addOption(vecCmd, TextTable.getText(2), agAction, 11102);
                            break;
                    }
                }
            } else if (popupTitle.equals(TextTable.getText(116))) {
                // Under title entry 116, cmd picks the storage variant. Cases 0 and 4 offer a
                // take-out button by canRetrieve or canTake, else a store button by canStore, then
                // a fixed last button. Cases 1 and 2 offer different buttons when canStore is
                // false, and cases 3 and 5 give a single -1 entry.
                switch (cmd) {
                    case 0:
                        if (player.inventory.canRetrieve((int) item.category)) {
                            Util.addOption(vecCmd, "L\u1ea5y ra", agAction, 11112);
                        } else if (player.inventory.canStore(item.category)) {
                            Util.addOption(vecCmd, "C\u1ea5t v\u00e0o kho", agAction, 11111);
                        }
                        Util.addOption(vecCmd, "H\u1ee7y", agAction, 11102);
                        break;
                    case 1:
                        if (player.inventory.canStore(item.category)) {
                            Util.addOption(vecCmd, "\u0110\u1eb7t v\u00e0o qu\u1ed1c kh\u1ed1", agAction, 11113);
                            Util.addOption(vecCmd, "H\u1ee7y", agAction, 11102);
                            break;
                        }
                        if (category == 3) {
                            Util.addOption(vecCmd, "C.Ti\u1ebft", agAction, 11338);
                        }
                        Util.addOption(vecCmd, "\u0110\u1ed5i", agAction, 11114);
                        Util.addOption(vecCmd, "X\u00f3a", agAction, 11115);
                        break;
                    case 2:
                        if (player.inventory.canStore(item.category)) {
                            Util.addOption(vecCmd, "H\u1ee7y", agAction, 11102);
                            break;
                        }
                        Util.addOption(vecCmd, "\u0110\u1ed5i", agAction, 11114);
                        break;
                    case 3:
                        Util.addOption(vecCmd, TextTable.getText(4), agAction, -1);
                        break;
                    case 4:
                        if (player.inventory.canTake((int) item.category)) {
                            Util.addOption(vecCmd, "L\u1ea5y ra", agAction, 11193);
                        } else if (player.inventory.canStore(item.category)) {
                            Util.addOption(vecCmd, "C\u1ea5t v\u00e0o kho", agAction, 11192);
                        }
                        Util.addOption(vecCmd, TextTable.getText(2), agAction, 11102);
                        break;
                    case 5:
                        Util.addOption(vecCmd, TextTable.getText(4), agAction, -1);
                        break;
                    default:
                        break;
                }
            } else if (popupTitle.equals(TextTable.getText(117)) && !player.isInParty()) {
                if (cmd == 41) {
                    Util.addOption(vecCmd, "H\u1ea1", agAction, 11108);
                    Util.addOption(vecCmd, "Ch\u1ec9nh \u0111\u01a1n gi\u00e1", agAction, 11109);
                } else if (cmd == 34 && !item.isEquippable() && !item.isProtected()) {
                    Util.addOption(vecCmd, "\u0110\u01b0a l\u00ean", agAction, 11107);
                }
            } else if (popupTitle.equals(TextTable.getText(159))) {
                // Title entry 159 gives list 41 rows button 11180. List 34 rows get 11181 only for
                // slot type 1 or 2 items that are not equippable, not protected and not
                // bind-on-pickup, and only while the player is not in a party.
                if (cmd == 41) {
                    Util.addOption(vecCmd, "Th\u00e1o", agAction, 11180);
                } else if (cmd == 34 && !item.isEquippable() && !item.isProtected() && (category == 1 || category == 2)
                        && !player.isInParty() && !item.isBindOnPickup()) {
                    Util.addOption(vecCmd, "\u0110\u01b0a l\u00ean", agAction, 11181);
                }
            }

            ScrollList buttons;
            // With no button selected, the first one is selected so the popup opens with a focus.
            if ((buttons = (ScrollList) itemMenu.getWidget(4)).selected == null) {
                buttons.select(0);
            }
            int command = 0;
            // Buttons are matched to vector entries by index. A label that isMissing reports, or a
            // null label, hides the button. Otherwise the button's text is set and its command is
            // taken from agAction at the same index. A null id keeps the command of the previous
            // visible button, starting from 0.
            for (int i = 0; i < buttons.getChildCount(); i++) {
                Label button = (Label) buttons.getChild(i);
                String label = null;
                if (!Util.isMissing(i, vecCmd)) {
                    label = (String) vecCmd.elementAt(i);
                }
                if (label == null) {
                    button.setVisible(false);
                } else {
                    button.setText(label);
                    Integer id;
                    if ((id = (Integer) agAction.elementAt(i)) != null) {
                        command = id;
                    }
                    button.setCommand(command);
                }
            }
        }
        itemMenu.rebuild();
        MenuScreen.push(itemMenu);
        MenuScreen.showItemDetail(itemMenu, data, item, false);

        // AccountManager flag 8192 is cleared before guide 9 starts, so the guide starts once for
        // each time the flag is set.
        if (AccountManager.hasFlag(8192)) {
            AccountManager.setFlag(false, 8192);
            AccountManager.startGuide(9);
        }
        Group listGroup;
        // When the parent menu carries flag 0x4000 and the popup came from title entry 0, the
        // button with index 11096 gets a tip bubble. The bubble is centred horizontally on the
        // button and 5 units below its top, so a button at relX 40 with width 60 puts it at x 70.
        // The bubble is stored as the popup's root data, and the popup gets flag 0x4000 too.
        if ((listGroup = (ScrollList) itemMenu.getWidget(4)) != null && menu.hasFlag(0x4000) && popupTitle.equals(TextTable.getText(0))) {
            int n = 0;
            while (n < listGroup.getChildCount()) {
                Widget button = listGroup.getChild(n);
                if (button != null && button.getIndex() == 11096) {
                    String tip = new StringBuffer()
                            .append("Nh\u1ea5n v\u00e0o \u0111\u00e2y")
                            .append(TextTable.getText(0))
                            .toString();
                    TextBubble bubble = new TextBubble(1);
                    bubble.showAt(tip, button.getRelX() + button.getWidth() / 2, button.getRelY() + 5, 4);
                    itemMenu.getRootWidget().setData(bubble);
                    itemMenu.setFlag(true, 0x4000);
                }
                ++n;
            }
        }

        // The parent menu's hint is hidden once the popup is up.
        HelpPanel.hideHint(menu);
    }

    /**
     * Handles account menu commands: 31 and 32 open stall tab 0 or 1, and 51 is treated as 0.
     * Command 0 opens the name picker, the registration form or the payment form according to the
     * focused widget's index. Every other command, or an unknown index, does nothing.
     */
    private static void handleAccountAction(MenuScreen menu, int cmd) {
        if (menu == null)
            return;
        if (cmd == 31) {
            AccountManager.openStallTab((byte) 0);
            return;
        }
        if (cmd == 32) {
            AccountManager.openStallTab((byte) 1);
            return;
        }
        // Mapping 51 to 0 lets both commands share the focused-widget path below.
        if (cmd == 51)
            cmd = 0;

        if (cmd != 0) {
            return;
        }
        Widget focused = menu.getFocused();
        if (focused == null)
            return;
        switch (focused.getIndex()) {
            case 11240:
                MenuScreen.openNameSelect();
                break;

            case 11239:
                FormScreen.createUserRegisterForm().bindParent(menu);
                break;

            case 11238:
                FormScreen.createPaymentForm(AccountManager.displayName, AccountManager.errorText).bindParent(menu);
                break;
        }
    }

    /**
     * Handles nation menu commands. Command 1 moves the parent menu, when there is one, to view
     * 118 and dismisses this menu. Command 0 acts on the focused widget using the paginator's
     * Nation store, and other commands are ignored.
     */
    private static void handleSpecialAction(MenuScreen menu, int cmd) {
        if (menu == null)
            return;
        if (cmd == 1) {
            MenuScreen parent = menu.getParent();
            if (parent != null)
                parent.navigateTo(118);
            menu.dismiss();
            return;
        }
        if (cmd != 0) {
            return;
        }
        Widget sel = menu.getFocused();
        if (sel == null)
            return;
        int sid = sel.getIndex();
        if (menu == null)
            return;
        // The menu's action byte picks how a selected filter is matched: 0 needs matchesAll, 1
        // needs matchesAny, and any other value never refreshes.
        byte mode = menu.getAction();
        Paginator pager = menu.getPaginator();
        if (pager == null)
            return;
        Nation nation = pager.getStore();
        switch (sid) {
            // Widget 10306 uses the selected row of list 10307, whose data must be an int array.
            // When that array matches the store, the nation info is refreshed with false.
            case 10306: {
                ScrollList list = menu.findList(10307);
                if (list == null || list.selected == null)
                    return;
                Object data = list.selected.getData();
                if (data == null || !(data instanceof int[]))
                    return;
                if (mode == 0) {
                    if (Nation.matchesAll(nation, (int[]) data))
                        MenuScreen.updateNationInfo(menu, false);
                } else if (mode == 1) {
                    if (Nation.matchesAny(nation, (int[]) data))
                        MenuScreen.updateNationInfo(menu, false);
                }
            }
                break;

            // Widgets 10301 to 10305 refresh the nation info with true without any check.
            case 10301:
            case 10302:
            case 10303:
            case 10304:
            case 10305:
                MenuScreen.updateNationInfo(menu, true);
                break;
        }
    }
}
