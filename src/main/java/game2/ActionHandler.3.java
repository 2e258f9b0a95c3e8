/*
 * Routes action codes from item, stall, login and nation dialogs to client-side actions, using
 * shared static state in AccountManager (player, itemList, decomposeItems). onItemAction is the
 * main dispatcher for an item dialog. It takes the shown player from the dialog content's printer.
 * It then either resets trade slots, posts a sale listing read from a prompt session, toggles a
 * dialog flag, forwards a labelled button to handleAction, or opens a per-item option menu through
 * showItemMenu. showItemMenu fills parallel label and id vectors by tab caption and item kind,
 * then copies them into the rows of a fresh menu dialog. updateTooltip drives the Border held at
 * navigation slot 0 of the dialog content, and handleAction clears that Border after each matched
 * command.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler {
    private static ActionHandler instance;

    /**
     * Sets the hint text first so it shows while sendAndWait blocks on the sync request. Event 6
     * is queued only when sendAndWait reports success, so a failed request leaves the event queue
     * untouched.
     */
    public static final void loadCharacter() {
        PacketFactory.hintText = "Tải nhân vật...";
        final Packet packet;
        if (!PacketFactory.sendAndWait(packet = PacketFactory.newRequestSync())) {
            return;
        }
        AccountManager.queueEvent(6);
    }
    
    /**
     * Collects candidates from the logged-in AccountManager.player's inventory, not from player2;
     * player2 only becomes the menu's data source.
     */
    private void showAppraisalPicker(final Player2 player2, final Dialog2 dialog2) {
        final Inventory inventory;
        final Vector<Item2> vector;
        if (AccountManager.player == null || (inventory = AccountManager.player.inventory) == null) {
            vector = null;
        }
        else {
            vector = new Vector<Item2>();
            // The scan starts at slot 30 and includes slotCount itself, so lower slots are never
            // offered. For example, slotCount 35 checks slots 30 to 35, six slots in all.
            for (int n = 30; n <= inventory.slotCount; ++n) {
                final Item2 itemAt;
                if ((itemAt = inventory.getItemAt(n)) != null && itemAt.isAppraisable() && !itemAt.isProtected()) {
                    vector.addElement(itemAt);
                }
            }
        }
        // A missing player or inventory leaves vector null, which takes the same error path as a
        // scan that found nothing.
        if (vector == null || vector.size() <= 0) {
            Dialog2.createError("Trong túi không có vật phẩm được giám định!");
            return;
        }
        // An empty entry goes in at index 0, shifting each item down one row. buildItemNames
        // receives the same vector, so names and items stay aligned row for row.
        vector.insertElementAt(null, 0);
        // The menu reports back to this handler with type 4 and is parented to dialog2.
        Paginator.create(Dialog2.createMenu(AccountManager.buildItemNames(vector, true), (Vector)vector, -1, this, (byte)4, dialog2)).setDataSource(player2);
    }
    
    /**
     * n is the dialog's action code. 1 and 14 close the dialog, 150, 50 and 107 rebind the contact
     * view, 17 posts a listing, and 0 acts on the current component. Any other code does nothing.
     */
    private void onItemAction(final Dialog2 dialog2, final int n) {
        final Player2 player2;
        if ((player2 = (Player2)dialog2.getContent().getPrinter()) == null) {
            return;
        }
        if (n == 1 || n == 14) {
            // Slots 0 and 3 of the shown player are emptied before closing. itemList survives
            // while the player is trading, but decomposeItems is always dropped.
            Inventory.clearSlot(player2, 0);
            Inventory.clearSlot(player2, 3);
            if (!player2.isTrading()) {
                AccountManager.itemList = null;
            }
            AccountManager.decomposeItems = null;
            dialog2.show();
            return;
        }
        if (n == 150) {
            Dialog2.bindContact(dialog2, player2, false);
            return;
        }
        if (n == 50 || n == 107) {
            Dialog2.bindContact(dialog2, player2, false);
            return;
        }
        if (n == 17) {
            final Packet takeSession;
            // Session 18 is read positionally as gold price, coin price, then quantity, so the
            // order of the readInt calls decides which field is which.
            if ((takeSession = PromptForm.takeSession(18)) == null) {
                return;
            }
            final int goldPrice = takeSession.readInt();
            final int coinPrice = takeSession.readInt();
            final int quantity = takeSession.readInt();
            // A listing needs at least one nonzero price and a positive quantity; otherwise
            // nothing is sent. For example, gold 0, coin 500 and quantity 2 goes ahead.
            if (goldPrice == 0 && coinPrice == 0) {
                return;
            }
            if (quantity <= 0) {
                return;
            }
            final Item2 item2 = ((Paginator)dialog2.getData()).getModel();
            boolean b = false;
            if (player2 != null) {
                final Inventory inventory;
                if ((inventory = player2.inventory) != null) {
                    if (item2 != null) {
                        final Packet packet;
                        // Quantity is cast to byte for both the request and the inventory update,
                        // so for example 300 becomes 44.
                        if (PacketFactory.sendAndWait(packet = PacketFactory.createTradeRequest(item2, (byte)quantity, goldPrice, coinPrice))) {
                            b = true;
                            // On server success, the inventory entry at the item's useType takes
                            // the listed quantity and a success message is shown.
                            inventory.setQuantity(item2.useType, (byte)quantity);
                            Dialog2.createError("Treo bán thành công!");
                        }
                    }
                }
            }
            if (b) {
                // After a successful listing, the fresh list replaces the paginator's items in
                // dialog 41, followed by notify 108. Any other dialog stores the list in
                // AccountManager.itemList and rebinds the view.
                final Vector hasCraftSkill = ShopItem.hasCraftSkill();
                switch (dialog2.getIndex()) {
                    case 41: {
                        ((Paginator)dialog2.getData()).setItems(hasCraftSkill);
                        dialog2.notifyHandler(108);
                        break;
                    }
                    default: {
                        AccountManager.itemList = hasCraftSkill;
                        Dialog2.bindContact(dialog2, player2, false);
                        break;
                    }
                }
            }
            return;
        }
        if (n != 0) {
            return;
        }
        final GridMenu gridMenu;
        final Component current;
        // Code 0 acts on the dialog's current component and returns quietly when there is none.
        if ((current = dialog2.getCurrent()) == null) {
            return;
        }
        final Item2 item3 = (Item2)current.getObject();
        // Component 11316 flips dialog flag 8192 and rebinds the view. Child list 11316 below
        // flips the same flag but notifies 108 instead.
        if (current.getItemId() == 11316) {
            if (dialog2.hasFlag(8192)) {
                dialog2.setFlag(false, 8192);
            }
            else {
                dialog2.setFlag(true, 8192);
            }
            Dialog2.bindContact(dialog2, player2, false);
            return;
        }
        // Components 38 and 43 are labels whose text names a command. handleAction matches that
        // text against GameStrings.
        if (current.getItemId() == 38 || current.getItemId() == 43) {
            handleAction(dialog2, ((Label)current).getText());
            return;
        }
        // The text of the selected label on button 240 is the tab caption that showItemMenu uses
        // to pick which option set to build.
        if ((gridMenu = dialog2.getButton(240)) == null) {
            return;
        }
        final String text;
        if ((text = ((Label)gridMenu.selectedItem).getText()) == null) {
            return;
        }
        final GridMenu childList;
        if ((childList = current.getChildList()) == null) {
            return;
        }
        final int itemId;
        // Dispatches on the id of the current component's child list; any unlisted id does
        // nothing.
        switch (itemId = childList.getItemId()) {
            case 34:
            case 41: {
                // In dialog 68, lists 34 and 41 only refresh the tooltip for the selected cell
                // instead of opening a menu.
                if (dialog2.getIndex() == 68) {
                    updateTooltip(dialog2, childList, item3, false);
                    break;
                }
                if (item3 == null) {
                    break;
                }
                showItemMenu(dialog2, item3, itemId, text);
                break;
            }
            case 32: {
                // List 32 clears the tooltip, and only in dialogs 68 and 207.
                if (dialog2.getIndex() != 68 && dialog2.getIndex() != 207) {
                    break;
                }
                updateTooltip(dialog2, null, null, true);
                break;
            }
            // A filled cell in list 30 opens the item's option menu. An empty cell opens a picker
            // of matching items.
            case 30: {
                if (item3 != null) {
                    showItemMenu(dialog2, item3, itemId, text);
                    break;
                }
                if (dialog2 == null) {
                    break;
                }
                final Player2 player3;
                // The picker opens only when the printer is null or is the logged-in player, so
                // another player's empty cell is ignored.
                if ((player3 = (Player2)dialog2.getContent().getPrinter()) != null && player3 != AccountManager.player) {
                    break;
                }
                final byte b2;
                final Vector listItemsByType;
                // The component's item id, narrowed to byte, is both the type filter for
                // listItemsByType and the paginator's columnIndex.
                if ((listItemsByType = AccountManager.listItemsByType(b2 = (byte)current.getItemId())) == null) {
                    break;
                }
                if (listItemsByType.size() == 0) {
                    break;
                }
                listItemsByType.insertElementAt(null, 0);
                final String[] buildItemNames = AccountManager.buildItemNames(listItemsByType, true);
                int maxWidth;
                // Menu width is the widest name but never less than centerX. For example, a widest
                // name of 80 with centerX 120 gives 120.
                if ((maxWidth = GameUtil.maxWidth(buildItemNames)) < MainCanvas.centerX) {
                    maxWidth = MainCanvas.centerX;
                }
                Paginator.create(Dialog2.createMenu(buildItemNames, (Vector)listItemsByType, maxWidth, this, (byte)3, dialog2)).columnIndex = b2;
                break;
            }
            case 11316: {
                dialog2.getChildById(11316);
                if (dialog2.hasFlag(8192)) {
                    dialog2.setFlag(false, 8192);
                }
                else {
                    dialog2.setFlag(true, 8192);
                }
                dialog2.notifyHandler(108);
                break;
            }
        }
    }
    
    /**
     * Public shortcut that clears the tooltip border of the given dialog.
     */
    public static void hideTooltip(final Dialog2 dialog2) {
        updateTooltip(dialog2, null, null, true);
    }
    
    /**
     * Looks up the Border at navigation slot 0 of the content and stops if there is none or the
     * object is some other type. With clear set it only empties the border; otherwise it anchors
     * the border to the grid's selected cell.
     */
    private static final void updateTooltip(final Dialog2 dialog2, final GridMenu gridMenu, final Item2 item2, final boolean clear) {
        if (dialog2 == null) {
            return;
        }
        final Object navigate;
        if ((navigate = dialog2.getContent().navigate(0)) == null || !(navigate instanceof Border)) {
            return;
        }
        final Border border2 = (Border)navigate;
        if (clear) {
            border2.clearBorder();
            return;
        }
        if (gridMenu == null) {
            return;
        }
        final Component selectedItem;
        if ((selectedItem = gridMenu.selectedItem) == null) {
            return;
        }
        // List 34 passes false and every other list passes true as showAt's third argument.
        final boolean b2 = gridMenu.getItemId() != 34;
        final String s;
        // A null item gives null text, which still goes through showAt and buildHint.
        if (item2 == null) {
            s = null;
        }
        else {
            s = item2.getDescription(AccountManager.player, border2.getIdText(8), true);
        }
        border2.showAt(s, selectedItem, b2, 2);
        border2.setContent(Border.buildHint(s));
    }
    
    /**
     * Compares s against GameStrings entries in a fixed order, and the first match wins. A missing
     * printer or blank text returns before the tooltip is cleared. Non-blank text that matches
     * nothing still clears it.
     */
    private static final void handleAction(final Dialog2 dialog2, final String s) {
        final Player2 player2;
        if ((player2 = (Player2)dialog2.getContent().getPrinter()) == null) {
            return;
        }
        if (StringUtil.isBlank(s)) {
            return;
        }
        if (s.equals(GameStrings.getText(82))) {
            AccountManager.openStallWindow(dialog2);
        }
        else if (s.equals(GameStrings.getText(160))) {
            AccountManager.confirmDecomposeAll(dialog2);
        }
        else if (s.equals(GameStrings.getText(98))) {
            // This command is sent with no dialog, unlike the two below.
            handleCommand(null, 11236, null);
        }
        else if (s.equals(GameStrings.getText(83))) {
            handleCommand(dialog2, 11234, null);
        }
        else if (s.equals(GameStrings.getText(84))) {
            handleCommand(dialog2, 11235, null);
        }
        else if (s.equals(GameStrings.getText(113))) {
            final GridMenu gridMenu;
            // Listing for sale needs a selected object in list 34. The item's category picks the
            // prompt form, which is bound to dialog2 as listener and given the item.
            if ((gridMenu = dialog2.getButton(34)) == null || gridMenu.selectedItem.getObject() == null) {
                Dialog2.createError("Chưa chọn vật phẩm treo bán!");
                return;
            }
            final Item2 item2;
            PromptForm.createHangSellForm((item2 = (Item2)gridMenu.selectedItem.getObject()).category).bindListener(dialog2).appendObjectText(item2);
        }
        else if (s.equals(GameStrings.getText(118))) {
            final GridMenu gridMenu2;
            if ((gridMenu2 = dialog2.getButton(41)) == null || gridMenu2.selectedItem.getObject() == null) {
                Dialog2.createError("Chưa chọn vật phẩm hủy treo bán!");
                return;
            }
            final ShopItem shopItem;
            // Cancelling uses the ShopItem selected in list 41, and the view is rebound only when
            // cancelListing returns true.
            if (ShopItem.cancelListing(shopItem = (ShopItem)gridMenu2.selectedItem.getObject())) {
                Dialog2.bindContact(dialog2, player2, false);
            }
        }
        else if (s.equals(GameStrings.getText(114))) {
            final GridMenu gridMenu3;
            if ((gridMenu3 = dialog2.getButton(34)) == null || gridMenu3.selectedItem.getObject() == null) {
                Dialog2.createError("Chưa chọn vật phẩm tương ứng!");
                return;
            }
            // Selling works on the item selected in list 34, with the same empty-selection error
            // path.
            ShopItem.confirmSell(dialog2, (Item2)gridMenu3.selectedItem.getObject());
        }
        updateTooltip(dialog2, null, null, true);
    }
    
    /**
     * s is the tab caption and n the list id of the clicked cell. A mount with useType 1 owned by
     * the logged-in player skips the menu and opens beast detail instead.
     */
    public static void showItemMenu(final Dialog2 dialog2, final Item2 item2, final int n, final String s) {
        final Object printer = dialog2.getContent().getPrinter();
        if (item2 == null || printer == null) {
            return;
        }
        final Player2 parent = (Player2)printer;
        if (item2.isMount() && item2.useType == 1 && parent == AccountManager.player) {
            final Beast beast;
            // The item is attached to the pet only when one exists; openBeastDetail is called
            // either way, with null when there is no pet.
            if ((beast = (Beast)AccountManager.player.getPet()) != null) {
                beast.item = item2;
            }
            Dialog2.openBeastDetail(beast, dialog2);
            return;
        }
        final Dialog2 create = Dialog2.create(4);
        create.setParent(dialog2);
        // option labels and their action ids, filled into the menu below
        final Vector ids = new Vector();
        final Vector labels = new Vector();
        final byte kind = item2.getKind();
        final boolean equipped = item2.isEquipped();
        // Caption 0 builds own-use options and offers nothing for protected items. Another
        // player's item gets only text 4 with id -1.
        if (s.equals(GameStrings.getText(0)) && !item2.isProtected()) {
            if (parent != AccountManager.player) {
                StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
            }
            else if (item2.useType == 17) {
                String label = "Kích hoạt";
                if (parent.getActiveCount() > 0) {
                    label = "Chi tiết";
                }
                StringUtil.addOption(labels, label, ids, 11302);
                StringUtil.addOption(labels, "chi tiết", ids, 11303);
            }
            else {
                switch (kind) {
                    case 1:
                    case 2: {
                        // Options whose label is null are still added so that later rows keep
                        // their positions; the fill loop hides them. For example, a non-inlayable
                        // item adds a null label with id -1 second, and that row is hidden.
                        StringUtil.addOption(labels, equipped ? "Tháo" : "Trang bị", ids, equipped ? 11103 : 11096);
                        final boolean canInlay = item2.canInlay();
                        StringUtil.addOption(labels, canInlay ? "Khảm" : null, ids, canInlay ? 11100 : -1);
                        // Unlocked items offer locking. Locked items offer the upgrade only when
                        // starLevel is above zero.
                        if (!item2.isLocked()) {
                            StringUtil.addOption(labels, "Khóa", ids, 11097);
                        }
                        else {
                            final boolean canUpgrade = item2.starLevel > 0;
                            StringUtil.addOption(labels, canUpgrade ? "Thăng sao" : null, ids, canUpgrade ? 11190 : -1);
                        }
                        // Compare is offered only for an unequipped item when something is already
                        // equipped in its equipSlot.
                        final boolean canCompare = Inventory.getEquipped(parent.inventory, item2.equipSlot) != null && !equipped;
                        StringUtil.addOption(labels, canCompare ? "So sánh" : null, ids, canCompare ? 11098 : -1);
                        final boolean appraisable = item2.isAppraisable();
                        StringUtil.addOption(labels, appraisable ? "Giám định" : null, ids, appraisable ? 11099 : -1);
                        final boolean unequipped = !equipped;
                        // Restricted players get text 99 with id 11191 in place of text 2 with id
                        // 11102, and only for unequipped items.
                        if (AccountManager.isRestricted(parent)) {
                            StringUtil.addOption(labels, unequipped ? GameStrings.getText(99) : null, ids, unequipped ? 11191 : -1);
                            break;
                        }
                        StringUtil.addOption(labels, unequipped ? GameStrings.getText(2) : null, ids, unequipped ? 11102 : -1);
                        break;
                    }
                    case 3: {
                        StringUtil.addOption(labels, equipped ? "Nghỉ" : "Chiến", ids, equipped ? 11103 : 11096);
                        StringUtil.addOption(labels, "C.Tiết", ids, 11105);
                        StringUtil.addOption(labels, "Đạo cụ", ids, 11106);
                        final boolean unequipped = !equipped;
                        StringUtil.addOption(labels, unequipped ? "P.sinh" : null, ids, unequipped ? 11102 : -1);
                        break;
                    }
                    case 4: {
                        // Use is offered only when flag 1 is set and the item has not expired;
                        // otherwise text 4 with id -1 is shown.
                        if (item2.hasFlag(1) && !item2.isExpired()) {
                            StringUtil.addOption(labels, "Dùng", ids, 11104);
                        }
                        else {
                            StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
                        }
                        if (AccountManager.isRestricted(parent)) {
                            StringUtil.addOption(labels, GameStrings.getText(99), ids, 11191);
                            break;
                        }
                        StringUtil.addOption(labels, GameStrings.getText(2), ids, 11102);
                        break;
                    }
                    default: {
                        StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
                        if (AccountManager.isRestricted(parent)) {
                            StringUtil.addOption(labels, GameStrings.getText(99), ids, 11191);
                            break;
                        }
                        StringUtil.addOption(labels, GameStrings.getText(2), ids, 11102);
                        break;
                    }
                }
            }
        }
        else if (s.equals(GameStrings.getText(116))) {
            // Caption 116 chooses options by list n and by whether the item's useType is in
            // storage, extra storage or the bag.
            switch (n) {
                case 0: {
                    if (parent.inventory.isInStorage(item2.useType)) {
                        StringUtil.addOption(labels, "Lấy ra", ids, 11112);
                    }
                    else if (parent.inventory.isInBag(item2.useType)) {
                        StringUtil.addOption(labels, "Cất vào kho", ids, 11111);
                    }
                    StringUtil.addOption(labels, "Hủy", ids, 11102);
                    break;
                }
                case 1: {
                    if (parent.inventory.isInBag(item2.useType)) {
                        StringUtil.addOption(labels, "Đặt vào quốc khố", ids, 11113);
                        StringUtil.addOption(labels, "Hủy", ids, 11102);
                        break;
                    }
                    if (kind == 3) {
                        StringUtil.addOption(labels, "C.Tiết", ids, 11338);
                    }
                    StringUtil.addOption(labels, "Đổi", ids, 11114);
                    StringUtil.addOption(labels, "Xóa", ids, 11115);
                    break;
                }
                case 2: {
                    if (parent.inventory.isInBag(item2.useType)) {
                        StringUtil.addOption(labels, "Hủy", ids, 11102);
                        break;
                    }
                    StringUtil.addOption(labels, "Đổi", ids, 11114);
                    break;
                }
                case 3: {
                    StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
                    break;
                }
                case 4: {
                    if (parent.inventory.isInExtraStorage(item2.useType)) {
                        StringUtil.addOption(labels, "Lấy ra", ids, 11193);
                    }
                    else if (parent.inventory.isInBag(item2.useType)) {
                        StringUtil.addOption(labels, "Cất vào kho", ids, 11192);
                    }
                    StringUtil.addOption(labels, GameStrings.getText(2), ids, 11102);
                    break;
                }
                case 5: {
                    StringUtil.addOption(labels, GameStrings.getText(4), ids, -1);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else if (s.equals(GameStrings.getText(117)) && !parent.isTrading()) {
            if (n == 41) {
                StringUtil.addOption(labels, "Hạ", ids, 11108);
                StringUtil.addOption(labels, "Chỉnh đơn giá", ids, 11109);
            }
            else if (n == 34 && !item2.isProtected() && !item2.isBound()) {
                StringUtil.addOption(labels, "Đưa lên", ids, 11107);
            }
        }
        else if (s.equals(GameStrings.getText(159))) {
            // Caption 159 mirrors 117 but lists only kinds 1 and 2. The item must also not be
            // sealed, protected or bound, and the player not trading.
            if (n == 41) {
                StringUtil.addOption(labels, "Tháo", ids, 11180);
            }
            else if (n == 34 && !item2.isProtected() && !item2.isBound() && (kind == 1 || kind == 2) && !parent.isTrading() && !item2.isSealed()) {
                StringUtil.addOption(labels, "Đưa lên", ids, 11181);
            }
        }
        final GridMenu menu;
        // Preselects the first row when the menu has no selection yet.
        if ((menu = (GridMenu)create.getChildById(4)).selectedItem == null) {
            menu.select(0);
        }
        // an option without its own id reuses the previous one
        int id = 0;
        // Iterates the menu's own rows rather than the label count, so rows past the end of labels
        // get null text and are hidden.
        for (int i = 0; i < menu.getChildCount(); ++i) {
            final Label label = (Label)menu.getChild(i);
            String text = null;
            if (!StringUtil.isOutOfRange(i, labels)) {
                text = (String)labels.elementAt(i);
            }
            if (text == null) {
                label.setVisible(false);
            }
            else {
                label.setText(text);
                final Integer value;
                if ((value = (Integer)ids.elementAt(i)) != null) {
                    id = value;
                }
                label.setItemId(id);
            }
        }
        // The handler is initialised and the dialog pushed before layoutDetail fills in the item
        // details.
        create.initHandler();
        Dialog2.push(create);
        Dialog2.layoutDetail(create, parent, item2, false);
        // Global flag 8192 is cleared before tutorial 9 starts, so the next menu does not start it
        // again.
        if (AccountManager.hasFlag(8192)) {
            AccountManager.setFlag(false, 8192);
            AccountManager.startTutorial(9);
        }
        final Container container;
        // With dialog flag 16384 set on caption 0, each row with id 11096 gets a pointer border at
        // its horizontal centre, 5 pixels below its top. The new dialog then carries flag 16384 as
        // well.
        if ((container = (GridMenu)create.getChildById(4)) != null && dialog2.hasFlag(16384) && s.equals(GameStrings.getText(0))) {
            for (int i = 0; i < container.getChildCount(); ++i) {
                final Component child;
                if ((child = container.getChild(i)) != null && child.getItemId() == 11096) {
                    final String text = "Nhấn vào đây" + GameStrings.getText(0);
                    final Border border;
                    (border = new Border(1)).showAt(text, child.getX() + child.getWidth() / 2, child.getY() + 5, 4);
                    create.getContent().setBorder(border);
                    create.setFlag(true, 16384);
                }
            }
        }
        // Hides the help hint on the parent dialog after the menu is shown.
        HelpPanel.hideHint(dialog2);
    }
    
    /**
     * Codes 31 and 32 log in with modes 0 and 1. Code 51 is handled like 0, which dispatches on
     * the current component to the login form, sign-up form or role select. Other codes are
     * ignored.
     */
    private static void handleLoginAction(final Dialog2 dialog2, int i) {
        if (dialog2 == null) {
            return;
        }
        if (i == 31) {
            AccountManager.loginAccount((byte)0);
            return;
        }
        if (i == 32) {
            AccountManager.loginAccount((byte)1);
            return;
        }
        if (i == 51) {
            i = 0;
        }
        if (i != 0) {
            return;
        }
        final Component current;
        if ((current = dialog2.getCurrent()) == null) {
            return;
        }
        switch (current.getItemId()) {
            case 11238: {
                PromptForm.createLoginForm(AccountManager.dialogText, AccountManager.errorText).bindListener(dialog2);
                break;
            }
            case 11239: {
                PromptForm.createSignUpForm().bindListener(dialog2);
                break;
            }
            case 11240: {
                Dialog2.openRoleSelect();
                break;
            }
        }
    }
    
    private static void handleCraftAction(final Dialog2 dialog2, final int n) {
        if (dialog2 == null) {
            return;
        }
        // Code 1 notifies the parent with 118, when there is a parent, and then shows this dialog.
        if (n == 1) {
            final Dialog2 parent;
            if ((parent = dialog2.getParent()) != null) {
                parent.notifyHandler(118);
            }
            dialog2.show();
            return;
        }
        if (n != 0) {
            return;
        }
        final Component current;
        if ((current = dialog2.getCurrent()) == null) {
            return;
        }
        final int n2 = current.getItemId();
        if (dialog2 == null) {
            return;
        }
        final byte kind = dialog2.getKind();
        final Paginator viewData;
        // Code 0 also needs paginator view data, whose record cache holds the Nation checked
        // below.
        if ((viewData = dialog2.getViewData()) == null) {
            return;
        }
        final Nation recordCache = viewData.getRecordCache();
        switch (n2) {
            // Ids 10301 to 10305 only refresh the country view with true.
            case 10301:
            case 10302:
            case 10303:
            case 10304:
            case 10305: {
                Dialog2.refreshCountry(dialog2, true);
                return;
            }
            // 10306 reads the int[] selected in list 10307. Kind 0 checks it with checkTargets and
            // kind 1 with verifyTargets, refreshing with false only when the check passes; any
            // other kind does nothing.
            case 10306: {
                final GridMenu gridMenu;
                if ((gridMenu = dialog2.getButton(10307)) == null || gridMenu.selectedItem == null) {
                    return;
                }
                final Object object;
                if ((object = gridMenu.selectedItem.getObject()) == null || !(object instanceof int[])) {
                    return;
                }
                if (kind == 0) {
                    if (Nation.checkTargets(recordCache, (int[])object)) {
                        Dialog2.refreshCountry(dialog2, false);
                    }
                }
                else if (kind == 1 && Nation.verifyTargets(recordCache, (int[])object)) {
                    Dialog2.refreshCountry(dialog2, false);
                }
            }
        }
    }
}
