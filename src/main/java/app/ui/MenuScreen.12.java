package app.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing a single menu screen.
 */
public final class MenuScreen {

    private static int[][] slotTable;

    private static String[] labels;

    private static int[][] altCoordTable;

    private static String[] labels2;

    private static int[][] flagTable;

    /**
     * The menu screen type of this screen.
     */
    byte kind = -1;

    private static Vector pending;

    private int counter = 0;

    /**
     * Container of the current screen.
     */
    private Group container;
    /**
     * Additional attributes.
     */
    private Hashtable attributes;

    /**
     * Previous screen.
     */
    private MenuScreen parent;
    private MenuScreen parent2;
    private Handler controller;
    private Object payload;
    private int flags2;
    private int flags3;

    public static void openListPage(Nation nation,
            MenuScreen parentScreen, byte kind, int arg) {

        if (nation == null) {
            return;
        }
        // Kind 0 loads techs for the given building and needs a connection; kind 1 loads land
        // grants; any other kind opens nothing.
        if (kind == 0x00) {
            if (!ConnectionGate.canStart()) {
                return;
            }
            nation.loadTechs(arg);
        } else {
            if (kind != 0x01) {
                return;
            }
            nation.loadLandGrants();
        }
        MenuScreen screen = createScreen(97);
        screen.parent = parentScreen;
        screen.kind = kind;
        Paginator paginator = Paginator.create(screen);
        paginator.setStore(nation);
        paginator.itemId = nation.currentCount;
        paginator.command = arg;
        // Loads item.
        refreshItemList(screen);
        // Builds and displays the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        push(screen);
    }

    public static void refreshItemList(MenuScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            final byte kind = screen.kind;
            final Paginator paginator = screen.getPaginator();
            if (paginator == null) {
                return;
            }
            final Nation nation = paginator.getStore();
            if (nation == null) {
                return;
            }
            final Group c1 = (Group) screen.findWidget(9710);
            if (c1 == null) {
                return;
            }
            final Group c2 = (Group) screen.findWidget(9711);
            if (c2 == null) {
                return;
            }
            Group c = null;
            Label lbScore = (Label) screen.findWidget(9706);
            Label lbArena = (Label) screen.findWidget(9718);
            Widget label = (Label) screen.findWidget(9709);
            if (kind == 0x00) {
                if (lbScore != null) {
                    lbScore.setText(GameUtil.fillPlaceholder(
                            "\u0110i\u1ec3m n.v\u1ee5: %U",
                            nation.currentCount + "/" + nation.maxCount));
                }
                if (lbArena != null) {
                    lbArena.setText(GameTables.getBuildingShortName(paginator.command));
                }
                if (label != null) {
                    label.setFocusable(true);
                }
                c = c1;
            } else if (kind == 0x1) {

                if (lbScore != null) {
                    lbScore.setText("\u1ee6y th\u00e1c");
                }
                if (lbArena != null) {
                    lbArena.setText("\u1ee6y th\u00e1c");
                }
                if (label != null) {
                    label.setFocusable(false);
                }
                c = c2;
            }
            final ScrollList list = screen.findList(9701);
            if (list == null) {
                return;
            }
            // The selected index is read before the list is cleared, so the scroll position can be
            // restored after the rebuild.
            int index = 0;
            if (list.getSelection() != null) {
                index = list.getSelection().getIndex();
            }
            list.clearItems();
            final Vector techs = nation.tech;
            // A null tech vector leaves the list empty instead of failing; null roles are skipped.
            for (int i = 0; techs != null && i < techs.size(); i++) {
                Role role = (Role) techs.elementAt(i);
                if (role == null) {
                    continue;
                }
                // Each row is a copy of the template group chosen by kind; for any kind other than
                // 0 or 1 the template is null and the exception is swallowed by the catch below.
                final Group item = (Group) c.copy();
                item.bindRole(role);
                Label name = (Label) item.getChildByKind(9712);
                if (name != null) {
                    name.setText(role.getTarget().kind + "(" + role.kind + ")");
                }
                Label learn = (Label) item.getChildByKind(9713);
                if (learn != null) {
                    int count = role.limit;
                    // A limit of -1 means the entry is unlimited; every other value is shown as a
                    // use count.
                    learn.setText(count == -1 ? "Kh\u00f4ng gi\u1edbi h\u1ea1n"
                            : GameUtil.fillPlaceholder("%U l\u1ea7n",
                                    count + ""));
                }
                Label price = (Label) item.getChildByKind(9717);
                if (price != null) {
                    price.setText(role.describeLimit());
                }
                Label select = (BadgeSprite) item.getChildByKind(9715);
                if (select != null) {
                    select.setActive(role.hasFlag(0x1));
                }

                list.addItem(item);
            }
            list.rebuild();
            // Update selection.
            list.setMinWidth(list.index);
            // With nothing selected after the rebuild, the first row is selected.
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            // The list is shifted back by the old index so the earlier row stays in view.
            list.shift(0, -index);
        } catch (Exception ex) {
        }
    }

    /**
     * Displays the options menu for a nation.
     * @param nation the nation which builds this menu.
     * @param parent the upper menu.
     * @param kind the type of menu.
     */
    public static void openOptionsMenu(Nation nation, MenuScreen parent, byte kind) {

        if (nation == null) {
            return;
        }
        MenuScreen screen = createScreen(74);
        screen.kind = kind;
        screen.parent = parent;
        Paginator.create(screen).setStore(nation);

        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        // Kind 0 disables two options unless the player is a member of the nation; kind 1 disables
        // three options for everyone.
        if (kind == 0) {
            if (!nation.hasMember((Member) AccountManager.player)) {
                Widget widget = screen.findWidget(7406);
                if (widget != null) {
                    widget.setFocusable(false);
                }
                widget = screen.findWidget(7407);
                if (widget != null) {
                    widget.setFocusable(false);
                }

            }
        } else if (kind == 1) {
            Widget widget = screen.findWidget(7404);
            if (widget != null) {
                widget.setFocusable(false);
            }

            widget = screen.findWidget(7406);
            if (widget != null) {
                widget.setFocusable(false);
            }
            widget = screen.findWidget(7407);
            if (widget != null) {
                widget.setFocusable(false);
            }
        }
        fillDialogData(screen, nation, true);
        push(screen);
    }

    public static void openInboxView(Nation nation, byte kind) {
        // Kind 0 starts a fresh navigation stack before the screen is opened.
        if (kind == 0) {
            clearStack();
        }
        MenuScreen screen = createScreen(79);
        screen.kind = kind;
        final Paginator paginator = Paginator.create(screen);
        paginator.setStore(nation);
        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        ScrollList list;
        Widget widget;
        Object lstProfile = null;
        if (kind == 0x0) {
            final PetProfile p = PetProfile.forId(AccountManager.getPlayerId());
            if (p != null) {
                list = screen.findList(7442);
                widget = screen.findWidget(7449);
                if (list != null) {
                    list.setSelected(widget);
                }
            }
            paginator.setInfo(p);
            fillNationInfo(screen, nation, true);
        } else if (kind == 0x0002) {
            list = screen.findList(7442);
            widget = screen.findWidget(7443);
            if (list != null) {
                // All entries are made unfocusable first, so only the chosen tab can be selected.
                for (int i = 0; i < list.count(); i++) {
                    list.getItem(i).setFocusable(false);
                }
                widget.setFocusable(true);
                list.setSelected(widget);
            }
            fillNationInfo(screen, nation, true);
        } else if (kind == 0x0001 || kind == 0x0003) {
            // Kinds 1 and 3 need a connection, and the screen is only pushed when the paginator
            // updates or already holds items.
            if (!ConnectionGate.canStart()) {
                return;
            }
            list = screen.findList(7442);
            widget = screen.findWidget(7444);
            if (list != null) {
                for (int i = 0; i < list.count(); i++) {
                    list.getItem(i).setFocusable(false);
                }
                widget.setFocusable(true);
                list.setSelected(widget);
            }
            fillNationInfo(screen, nation, true);
            if (paginator.update() || paginator.getCurrentItems() != null) {
                push(screen);
            }
            return;
        }
        push(screen);
    }

    /**
     * Shows a menu that contains all message content.
     * @param msg the message to browse.
     */
    public static void openMailDetail(MailMessage msg) {
        if (msg == null) {
            return;
        }
        MenuScreen screen = createScreen(114);
        // The paginator is bound to the screen so the message stays reachable while the screen is
        // shown.
        Paginator paginator = new Paginator(screen);
        paginator.setQueue(msg);
        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        final MailMessage _msg = msg;
        final MenuScreen _screen = screen;
        if (_screen != null && _msg != null) {
            try {
                Widget widget;

                if ((widget = (PagedTextView) _screen.findWidget(11401)) != null) {
                    String title = _msg.note;
                    ((PagedTextView) widget).setPrimaryText(title);
                }
                if ((widget = (PagedTextView) _screen.findWidget(11402)) != null) {

                    String txt = _msg.getContent();

                    ((PagedTextView) widget).setPrimaryText(txt);
                }
            } catch (Exception ex) {
            }
        }

        push(screen);
    }

    /**
     * Shows a menu with a received or sent message, its items and its commands.
     * @param msg the message to show.
     */
    public static void buildMailItem(MailMessage msg) {
        if (msg == null) {
            return;
        }
        MenuScreen screen = createScreen(55);
        Paginator paginator = new Paginator(screen);
        paginator.setQueue(msg);
        // Centers the screen.
        screen.controller = ActionDispatcher.getInstance();
        screen.center();
        final MailMessage _msg = msg;
        final MenuScreen _screen = screen;
        if (_screen != null) {
            try {
                Widget widget;

                if ((widget = (Label) _screen.findWidget(5503)) != null) {
                    String title = _msg.getPlayerName();
                    ((Label) widget).setText(title);
                }
                if ((widget = (Label) _screen.findWidget(11298)) != null) {
                    // The widget with id 11298 is disabled unless the message carries flag 32.
                    if (!_msg.hasFlag(32)) {
                        widget.setFocusable(false);
                    }
                }
                if ((widget = (Label) _screen.findWidget(5509)) != null) {
                    // Status text is chosen in priority order: flag 1, then 64, then 128, else the
                    // default receive text.
                    if (_msg.hasFlag(1)) {
                        ((Label) widget).setText("Thư đã nhận");
                    } else if (_msg.hasFlag(64)) {
                        ((Label) widget).setText("Thư trả lại");
                    } else if (_msg.hasFlag(128)) {
                        ((Label) widget).setText("Thư xác nhận");
                    } else {
                        ((Label) widget).setText("Nhận thư");
                    }
                }
                if ((widget = (Label) _screen.findWidget(5502)) != null) {
                    if (_msg.hasFlag(1)) {
                        widget.setIndex(11082);
                    }
                }
                if ((widget = (Label) _screen.findWidget(5510)) != null) {
                    if (_msg.hasFlag(1)) {
                        ((Label) widget).setText("Người nhận:");
                    } else {
                        ((Label) widget).setText("Người gửi:");
                    }
                }

                ScrollList list;

                if ((list = _screen.findList(5501)) != null) {
                    if (list.selected == null) {
                        list.setMinWidth(0);
                    }
                    int count = 0;
                    // Null items are skipped without using a slot, so the shown items stay packed
                    // from the top of the list.
                    for (int i = 0; _msg.items != null && i < _msg.items.length; i++) {
                        GameItem item = _msg.items[i];
                        if (item == null) {
                            continue;
                        }
                        ClipPanel it = (ClipPanel) list.getItem(count++);
                        if (it == null) {
                            continue;
                        }
                        it.setItem(item);
                        // Icon image.
                        BadgeSprite sIcon = (BadgeSprite) it.getChildByKind(5506);
                        if (sIcon != null) {
                            sIcon.setIndex(item.imageId, item.level);
                            // Sets item quantity.
                            if (item.typeId > 1) {
                                sIcon.setCount(item.typeId);
                            }
                        }
                        // Item name.
                        Label name = (Label) it.getChildByKind(5507);
                        if (name != null) {
                            String text = item.name;
                            name.setText(text);
                        }
                    }
                    // Rewards and fees are each passed as a three-value array in a fixed order:
                    // knb, leaf, silver.
                    int[] money = new int[]{_msg.knbReward, _msg.leafReward, _msg.silverReward};
                    bindRange(money, (Group) _screen.findWidget(5512), true);
                    money = new int[]{_msg.knbFee, _msg.leafFee, _msg.silverFee};
                    bindRange(money, (Group) _screen.findWidget(5513), true);

                    // Content.
                    if ((widget = (PagedTextView) _screen.findWidget(5504)) != null) {
                        String title = _msg.getContent();
                        ((PagedTextView) widget).setPrimaryText(title);
                    }
                    // Command list.
                    Group commandList;
                    if ((commandList = _screen.findList(5511)) != null) {
                        Vector labels = new Vector();
                        Vector cmds = new Vector();
                        if (_msg != null) {
                            // Flag 32 adds an extra command; messages with attachments offer
                            // different commands depending on flag 1, and messages without
                            // attachments get a single command.
                            if (_msg.hasFlag(32)) {
                                labels.addElement(TextTable.getText(58));
                                cmds.addElement(new Integer(11080));
                            }
                            if (_msg.hasAttachmentsOrGifts()) {
                                if (_msg.hasFlag(1)) {
                                    labels.addElement(TextTable.getText(54));
                                    cmds.addElement(new Integer(11082));
                                } else {
                                    if (_msg.hasFlag(32)) {
                                        labels.addElement(TextTable.getText(76));
                                        cmds.addElement(new Integer(11081));
                                    }
                                    labels.addElement(TextTable.getText(51));
                                    cmds.addElement(new Integer(11083));
                                }
                            } else {
                                labels.addElement(TextTable.getText(52));
                                cmds.addElement(new Integer(11084));
                            }
                        }
                        // Fills the command buttons from the last one; unused buttons are hidden.
                        count = 0;
                        // Buttons are filled from the last index down, so the first command added
                        // lands on the last button and any leftover buttons at the front are made
                        // unfocusable.
                        for (int i = commandList.count() - 1; i >= 0; i--) {
                            Label entry;
                            if ((entry = (Label) commandList.getItem(i)) != null) {
                                // The counter only advances when a button is filled, so a null
                                // entry in the command list does not consume a label.
                                if (Util.isOutOfRange(count, labels)) {
                                    entry.setFocusable(false);
                                } else {
                                    String str = (String) labels.elementAt(count);
                                    Integer command = (Integer) cmds.elementAt(count);
                                    entry.setText(str);
                                    entry.setValue(command);
                                    count++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(screen);
    
    }

    /**
     * Loads info on the input screen.
     * @param _screen the screen to load info.
     * @param obj the player info.
     * @param isManageMode if <code>true</code>, the first slot of the list is selected.
     */
    public static void fillDialogData(MenuScreen _screen, Object obj, boolean isManageMode) {
        // Validates.
        if (_screen == null) {
            return;
        }
        // Only Player2 objects are handled; any other object leaves the screen unchanged.
        if (obj != null && obj instanceof Player2) {
            try {
                Player2 fPlayer = (Player2) obj;
                Inventory inventory = fPlayer.inventory;
                if (inventory == null) {
                    return;
                }
                Widget widget;
                // Sets current player.
                Group container = _screen.container;
                if (container == null) {
                    return;
                }
                container.setPlayer(fPlayer);
                // Info panel.
                Group itemInfo = (ClipPanel) _screen.findWidget(39);
                // When the screen has no info panel, one is borrowed from a layout 67 screen and
                // its two child widgets are registered on this screen.
                if (itemInfo == null) {
                    itemInfo = (ClipPanel) createScreen(67).findWidget(39);
                    _screen.addWidget(itemInfo);
                    _screen.addWidget(itemInfo.getChildByKind(41));
                    _screen.addWidget(itemInfo.getChildByKind(43));
                }
                // The three panels are detached first and then re-attached by the branch that
                // matches the selected tab, so only the matching panels stay visible.
                container.removeChild(itemInfo, false);
                // Item list.
                ScrollList itemList = _screen.findList(30);
                container.removeChild(itemList, false);
                ClipPanel shopInfo = (ClipPanel) _screen.findWidget(42);
                container.removeChild(shopInfo, false);

                // Loads screen data.
                Label updateInventory = null;
                ScrollList bannedList;
                String label = null;
                if ((bannedList = (ScrollList) _screen.findWidget(240)) != null) {
                    bannedList.setMinWidth(bannedList.index);
                    label = ((Label) bannedList.selected).getText();
                }
                // With no banned list, the tab defaults to the first text entry, which is the
                // player management view.
                if (label == null) {
                    label = TextTable.getText(0);
                }
                Label lbManageOption = (Label) _screen.findWidget(38);
                updateInventory = (Label) _screen.findWidget(43);
                if (lbManageOption != null) {
                    lbManageOption.setFocusable(true);
                }
                if (updateInventory != null) {
                    updateInventory.setFocusable(true);
                }
                // Manages player.
                if (label.equals(TextTable.getText(0))) {
                    Icon icon;
                    container.addChild(itemList);
                    if ((widget = (Gauge) _screen.findWidget(33)) != null) {
                        icon = fPlayer.getIcon();
                        ((Gauge) widget).setValue(Icon.wrap(icon, true));
                    }
                    // Updates item list.
                    fillItemSlots(_screen, fPlayer.inventory);
                    // Updates screen.
                    if (lbManageOption != null) {
                        lbManageOption.setText(TextTable.getText(82));
                        // The manage option is only focusable for the local player's own entry.
                        if (fPlayer != AccountManager.player) {
                            lbManageOption.setFocusable(false);
                        }
                    }
                } // Manages items or npc's
                else if (label.equals(TextTable.getText(117))
                        || label.equals(TextTable.getText(113))
                        || label.equals(TextTable.getText(159))) {
                    // Updates screen.
                    container.addChild(itemInfo);
                    // Chooses the item source.
                    Vector sources = AccountManager.cachedItems;
                    // The npc tab shows cached npcs; the other item tabs share the cached item
                    // list.
                    if (label.equals(TextTable.getText(159))) {
                        sources = AccountManager.cachedNpcs;
                    }
                    // Displays item list.
                    Group icons;
                    if ((icons = _screen.findList(41)) != null) {
                        int wIcon = icons.count();
                        for (int i = 0; i < wIcon; i++) {
                            BadgeSprite sIcon;
                            if ((sIcon = (BadgeSprite) icons.getItem(i)) != null) {
                                GameItem item = null;
                                // Icons beyond the end of the source list get a null item, which
                                // clears the slot.
                                if (!Util.isOutOfRange(i, sources)) {
                                    item = (GameItem) sources.elementAt(i);
                                }
                                fillItemSlot(item, sIcon, _screen.hasFlag(8192));
                            }
                        }
                    }
                    if (lbManageOption != null) {
                        if (label.equals(TextTable.getText(117))) {
                            lbManageOption.setText(TextTable.getText(98));
                        } else if (label.equals(TextTable.getText(113))) {
                            lbManageOption.setText(TextTable.getText(113));
                        } else if (label.equals(TextTable.getText(159))) {
                            // Hides title.
                            lbManageOption.setFocusable(false);
                        }
                    }
                    if (updateInventory != null) {
                        if (label.equals(TextTable.getText(117))) {
                            updateInventory.setText(TextTable.getText(fPlayer.isVip() ? 84 : 83));
                        } else if (label.equals(TextTable.getText(113))) {
                            updateInventory.setText(TextTable.getText(118));
                        } else if (label.equals(TextTable.getText(159))) {
                            updateInventory.setText(TextTable.getText(160));
                        }
                    }
                }
                else if (label.equals(TextTable.getText(114))) {
                    if (lbManageOption != null) {
                        lbManageOption.setText(TextTable.getText(114));
                    }
                }
                container.addChild(shopInfo);
                refreshSlots(_screen, fPlayer);

                // Updates the screen.
                ScrollList slots;
                if ((slots = (ScrollList) _screen.findWidget(34)) == null) {
                    return;
                }
                // In manage mode the first slot is selected and its description is shown straight
                // away.
                if (isManageMode) {
                    slots.setMinWidth(0);
                    Widget item = slots.getItem(0);
                    updateItemLabel(_screen, item);
                }

                if ((widget = (Label) _screen.findWidget(11316)) != null) {
                    if (_screen.hasFlag(8192)) {
                        ((Label) widget).setText("Đóng");
                    } else {
                        ((Label) widget).setText("Tra");
                    }
                }
                _screen.center();
            } catch (Exception e) {
            }
        }
    }

    private static void updatePageCounter(final MenuScreen _screen, final int delta, boolean forward) {
        try {
            final PagedTextView pPagedTextView = (PagedTextView) _screen.findWidget(3);
            // A forward step on the last page switches the screen to page 1 instead of advancing;
            // a delta of 0 only redraws the counter.
            if (delta > 0) {
                if (forward) {
                    if (pPagedTextView.pageIndex + 1 == pPagedTextView.pageCount) {
                        _screen.setPage(0x01);
                        return;
                    }
                }
                pPagedTextView.detachChildren();
            } else if (delta < 0) {
                pPagedTextView.layoutChildren();
            }
            final Label lblPage;
            // Update page number
            if ((lblPage = (CounterLabel) _screen.findWidget(7)) != null) {
                // update text
                lblPage.setText((pPagedTextView.pageIndex + 1) + "/" + pPagedTextView.pageCount);
            }
        } catch (Exception ex) {
        }
    
    }

    /**
     * Refreshes the inventory slots of the screen.
     * @param _screen the screen holding the slots.
     * @param inventory the inventory to show.
     */
    public static final void fillItemSlots(MenuScreen _screen, Inventory inventory) {
        // validates
        if (inventory == null) {
            return;
        }
        BadgeSprite sIcon = null;
        GameItem item = null;
        int index = 0;
        Hashtable ht = new Hashtable();
        // Gives a highlight index to each kind held in more than one slot.
        Object rsHighlight;
        // The first pass assigns highlight indexes in slot order to each speed value that appears
        // in more than one slot, for example two items of speed 5 in slots 2 and 9 share index 0;
        // a speed held once gets no entry.
        for (int i = 0; i <= 17; i++) {
            if ((item = inventory.itemAt(i)) != null) {
                int speed = item.getSpeed();
                int iRelatedMat = inventory.countOf(speed);
                if (iRelatedMat > 1 && ht.get(new Integer(speed)) == null) {
                    ht.put(new Integer(speed), new Integer(index));
                    index++;
                }
            }
        }
        // The second pass fills slots 0 to 17 and applies the shared highlight index; items whose
        // speed is unique get -1.
        for (int i = 0; i <= 17; i++) {
            // Item icon.
            if ((sIcon = (BadgeSprite) _screen.findWidget(i)) != null) {
                item = inventory.itemAt(i);
                fillItemSlot(item, sIcon, _screen.hasFlag(8192));
                // Highlight id
                if (item != null) {
                    sIcon.setHighlight(-1);
                    if ((rsHighlight = ht.get(new Integer(item.getSpeed()))) != null) {
                        sIcon.setHighlight(((Integer) rsHighlight).intValue());
                    }
                }
            }
        }
        // Marks the item in the last slot once it has expired.
        if ((sIcon = (BadgeSprite) _screen.findWidget(17)) != null) {
            if ((item = inventory.itemAt(17)) != null) {
                if ((item.expireTime - System.currentTimeMillis()) <= 0) {
                    sIcon.setShowBadge(true);
                    return;
                }
                sIcon.setShowBadge(false);
            }
        }
    }

    /**
     * Refreshes the slot's icon.
     */
    private static void fillItemSlot(GameItem gItem, BadgeSprite iconSlot, boolean manageMode) {
        // Validates the icon slot.
        if (iconSlot == null) {
            return;
        }
        // Defaults describe an empty slot: no image, no level and a count of zero.
        short imageId = -1;
        byte level = -1;
        short count = 0;
        if (gItem != null) {
            imageId = gItem.imageId;
            level = gItem.level;
            // A typeId of 0 or 1 shows no count, so only stacks of two or more display a number.
            if (gItem.typeId > 1) {
                count = gItem.typeId;
            }
        }
        iconSlot.setIndex(imageId, level);
        iconSlot.setCount(count);
        iconSlot.setItem(gItem);
        boolean skip = false;
        // The badge flag is set for equippable, protected or 0x800-flagged items, and also for a
        // variant whose state is 0, even when the other checks failed.
        if (gItem != null) {
            if (gItem.isEquippable() || ((gItem.flags & 0x800) > 0) || (gItem.isProtected())) {
                skip = true;
            } else {
                skip = false;
            }
        }
        if (gItem instanceof ItemVariant && ((ItemVariant) gItem).variantState == 0) {
            skip = true;
        }
        // Old badges are cleared before new ones are set, so a reused slot never keeps the badges
        // of a previous item.
        iconSlot.clearBadges();
        // enhance
        if (gItem != null && manageMode) {
            if (gItem.enhanceLevel > 0 && gItem.currentStars > 0) {
                // Shows enhance badge.
                iconSlot.setBadge((int) gItem.currentStars, 1);
            }
            if (gItem.socketCount > 0) {
                // Shows socket badge.
                iconSlot.setBadge((int) gItem.socketCount, 0);
            }
        }
        iconSlot.setShowBadge(skip);
    }

    /**
     * Updates the description frame for an item.
     * @param screen the screen to update.
     * @param widget The selected widget.
     */
    public static final void updateItemLabel(MenuScreen screen, Widget widget) {
        // Validates.
        if (widget == null) {
            return;
        }
        // Notifies the container's view area.
        if (screen.container != null) {
            Object listener;
            if ((listener = screen.container.getListener(0)) != null && listener instanceof ViewArea) {
                ((ViewArea) listener).onChange(widget);
            }
        }
        // Gets the data of the widget.
        Object data = widget.getData();
        Widget wItemInfo;
        if ((wItemInfo = screen.findWidget(0x1F)) == null) {
            return;
        }
        // Checks type.
        if (!(wItemInfo instanceof Label)) {
            return;
        }
        Label itemInfo = (Label) wItemInfo;
        if (data == null || !(data instanceof GameItem)) {
            itemInfo.setText("--");
        } else {
            GameItem selection = (GameItem) data;
            itemInfo.setText(selection.name + TextTable.getText(64)
                    + (selection.typeId < 1 ? 1 : (int) selection.typeId));
        }

        // The counter decides the follow-up action: 96 refreshes the selection, 41 shows or hides
        // the item info bubble.
        switch (screen.counter) {
            case(96):
                updateSelection(screen, false);
                break;
            case(41): {
                if (screen == null) {
                    return;
                }
                // Shows the selected item's info bubble.
                try {
                    Object popup;
                    if ((popup = screen.container.getListener(1)) == null || !(popup instanceof TextBubble)) {
                        return;
                    }
                    TextBubble info = (TextBubble) popup;
                    final ScrollList itemList;
                    final Widget itemIcon;
                    if ((itemList = screen.findList(4102)) == null
                            || !itemList.hasSelection()) {
                        info.dismiss();
                        return;
                    }
                    if ((itemIcon = itemList.selected) == null || itemIcon.getData() == null) {
                        info.dismiss();
                        return;
                    }
                    final GameItem selection = (GameItem) itemIcon.getData();
                    // The bubble is only shown for items in category 1 or 2 with positive power;
                    // anything else dismisses it.
                    if ((selection.getCategory() != 2 && selection.getCategory() != 1) || selection.power <= 0) {
                        info.dismiss();
                        return;
                    }
                    final Icon icon = Player2.buildIcon(AccountManager.player, selection);
                    Widget first;
                    int x = (first = itemList.getItem(0)).totalX();
                    int y = first.totalY();
                    // When the selected icon sits left of the screen centre, the bubble is moved
                    // to the right edge so it does not cover the selection.
                    if (itemIcon.totalX() < MainCanvas.centerX) {
                        x = MainCanvas.screenWidth;
                    }
                    info.show(x, y, icon);
                    return;
                } catch (Exception ex) {
                    // Any failure while building the bubble leaves it as it was and ends the
                    // switch.
                    break;
                }
            }
            default:
                break;
        }
    }

    public static String readText(MenuScreen screen, int kind, boolean isAssign) {
        Widget object = screen.findWidget(kind);
        // An empty string is returned when the widget has no data or its data is neither a String
        // nor an Integer.
        String val = "";
        if (object != null && object.getData() != null) {
            // Gets the data.
            Object data;
            if ((data = object.getData()) instanceof String) {
                val = (String) object.getData();
            } else if (data instanceof Integer) {
                val = ((Integer) object.getData()).intValue() + "";
            }
        }
        // With isAssign set, the text read is also written back into a Label or PagedTextView.
        if (val != null && isAssign) {
            if ((object instanceof Label)) {
                ((Label) object).setText(val);
            }
            if ((object instanceof PagedTextView)) {
                ((PagedTextView) object).setPrimaryText(val);
            }
        }
        return val;
    }

    public static void refreshView(MenuScreen info, Player2 player) {
        // A refresh rebuilds the dialog without resetting the slot selection.
        fillDialogData(info, player, false);
    }
}
