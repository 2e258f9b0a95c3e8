package game3;
import java.util.Vector;

/**
 * Handles screen, menu and panel actions: character loading, item menus,
 * stall listings, tooltips and nation donations.
 */
public final class ActionDispatcher implements Session {

    private static ActionDispatcher instance;

    // ====================================================================
    // Loading
    // ====================================================================

    public static final void loadCharacter() {
        PacketFactory.statusText = "T\u1ea3i nh\u00e2n v\u1eadt...";
        Packet m = PacketFactory.newRequestStart();
        if (!PacketFactory.sendSimple(m)) return;
        // Effect 6 starts only if the start request was sent. When the send fails, the status text
        // stays and nothing else runs.
        ActionDispatcher2.addEffect(6);
    }

    // ====================================================================
    // Appraisal
    // ====================================================================

    private void showAppraiseMenu(Player4 target, Screen caller) {
        Player4 user = ActionDispatcher2.player;
        Vector appraisables = null;
        if (user != null) {
            Inventory iv = user.inventory;
            if (iv != null) {
                appraisables = new Vector();
                // Bag slots start at 30
                for (int i = 30; i <= iv.slotCount; ++i) {
                    Item3 it = iv.getItem(i);
                    if (it == null || !it.needsAppraisal() || it.isRestricted())
                        continue;
                    appraisables.addElement((Object)it);
                }
            }
        }
        // A player or inventory that is null ends up in the same "nothing to appraise" message as
        // a bag with no matching items.
        if (appraisables == null || appraisables.size() <= 0) {
            Screen.showMessage("Trong t\u00fai kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m \u0111\u01b0\u1ee3c gi\u00e1m \u0111\u1ecbnh!");
            return;
        }
        // A null goes in at index 0 so the first row of the list is a blank or header entry. Index
        // 0 here is not an item, so anything that reads the selection back must allow for it.
        appraisables.insertElementAt((Object)null, 0);
        String[] labels = ActionDispatcher2.toLabels(appraisables, true);
        Screen prev = Screen.openList(labels, appraisables, -1, this, (byte)4, caller);
        PageBrowser pb = PageBrowser.attach(prev);
        pb.setDataSource(target);
    }

    // ====================================================================
    // Panel Action Dispatch
    // ====================================================================

    private void handleItemAction5(Screen screen, int action) {
        Player4 target = (Player4) screen.getLayout().getValue();
        if (target == null) return;
        // Actions 1 and 14 close the panel. Groups 0 and 3 are cleared first. The shop list
        // survives only while the target is busy, and the selection is always dropped.
        if (action == 1 || action == 14) {
            Inventory.clearGroup(target, 0);
            Inventory.clearGroup(target, 3);
            if (!target.isBusy()) {
                ActionDispatcher2.shopItems = null;
            }
            ActionDispatcher2.shopSelection = null;
            screen.markDirty();
            return;
        }
        switch (action) {
            case 150:
            case 50:
            case 107: {
                Screen.reload(screen, (Object) target, false);
                return;
            }
            case 0:
                break;
            case 17: {
                // Price and quantity entered in the sale dialog
                Packet m = Inventory2.pollDraft(18);
                if (m == null) return;
                int extraPrice = m.readInt();
                int price = m.readInt();
                int qty = m.readInt();
                // A listing with both prices at zero is dropped. A listing with only one of the
                // two prices set still goes through.
                if (extraPrice == 0 && price == 0) return;
                // A quantity that is zero or negative cancels the listing before anything is sent.
                if (qty <= 0) return;
                Item3 d = ((PageBrowser) screen.getGrid()).getSourceModel();
                // The quantity is narrowed to a byte, so any value above 127 wraps: 200 becomes
                // -56. The same narrowed count is sent in the request and taken off the slot.
                byte count = (byte) qty;
                boolean success = false;
                Inventory iv = target.inventory;
                if (iv != null && d != null
                        && PacketFactory.sendSimple(PacketFactory.newListingRequest(d, count, extraPrice, price))) {
                    // Stock leaves the local inventory only after the listing request has gone
                    // out. If the send fails, the bag is left as it was.
                    iv.reduceCount(d.slot, (int) count);
                    Screen.showMessage("Treo b\u00e1n th\u00e0nh c\u00f4ng!");
                    success = true;
                }
                if (success) {
                    Vector newList = ShopItem.getListings();
                    // A child count of 41 marks the listing view. There the fresh listings go to
                    // the grid and the screen is told with event 108. Any other layout stores the
                    // listings and reloads the whole screen.
                    switch (screen.getChildCount()) {
                        case 41:
                            PageBrowser p2 =
                                    (PageBrowser) screen.getGrid();
                            p2.setPendingItems(newList);
                            screen.notifyHandler(108);
                            return;
                        default:
                            ActionDispatcher2.shopItems = newList;
                            Screen.reload(screen, (Object) target, false);
                    }
                }
                return;
            }
            default:
                return;
        }
        // Only action 0 gets this far. Every other action has already returned in the switch
        // above.
        Widget item = screen.getCurrentCell();
        if (item == null) return;
        Item3 value = (Item3) item.getValue();
        int itemId = item.getId();
        // Id 11316 toggles flag 8192 and reloads the screen. Case 11316 further down handles the
        // same toggle for a grid, but notifies the handler instead of reloading.
        if (itemId == 11316) {
            if (screen.hasFlag(8192)) {
                screen.setFlag(false, 8192);
            } else {
                screen.setFlag(true, 8192);
            }
            Screen.reload(screen, (Object) target, false);
            return;
        }
        if (itemId == 38 || itemId == 43) {
            runCommand(screen,
                    ((TextWidget) item).getText());
            return;
        }
        // Every grid path below needs the text of the selected cell in input 240. If that cell or
        // its text is missing, the click does nothing.
        GridList inputCell = screen.getInputCell(240);
        if (inputCell == null) return;
        String itemName = ((TextWidget) inputCell.selected).getText();
        if (itemName == null) return;
        GridList grid = item.getGrid();
        if (grid == null) return;
        int gridId = grid.getId();
        // Grid 32 only hides the tooltip, and only on layouts with 68 or 207 children.
        if (gridId == 32) {
            if (screen.getChildCount() == 68
                    || screen.getChildCount() == 207) {
                showTooltip(screen, null,
                        null, true);
            }
            return;
        }
        switch (gridId) {
            case 30: {
                if (value != null) {
                    buildItemMenu(screen, value, gridId, itemName);
                    return;
                }
                Widget w = item;
                Screen ms = screen;
                ActionDispatcher self = this;
                Player4 owner;
                // The type picker opens only for the local player's own screen, or when no owner
                // is set. Clicking an empty slot on someone else's screen does nothing.
                if (ms == null
                        || (owner = (Player4) ms.getLayout().getValue()) == null
                        || owner == ActionDispatcher2.player) {
                    byte type = (byte) w.getId();
                    Vector items = ActionDispatcher2.listItemsOfType(type);
                    if (items == null || items.size() == 0) break;
                    items.insertElementAt((Object) null, 0);
                    String[] labels = ActionDispatcher2.toLabels(items, true);
                    int width = ScreenUtil.maxWidth(labels);
                    // The picker is never narrower than half the canvas, even when every label is
                    // short.
                    if (width < GameCanvas.halfWidth) {
                        width = GameCanvas.halfWidth;
                    }
                    Screen newScr = Screen.openList(labels, items, width, self, (byte)3, ms);
                    PageBrowser pb = PageBrowser.attach(newScr);
                    // The slot type is kept in pageSize so the picker knows which slot it is
                    // filling later.
                    pb.pageSize = type;
                }
                return;
            }
            case 34:
            case 41: {
                // On a layout with 68 children, a click shows the tooltip for the item under it
                // and does not open a menu.
                if (screen.getChildCount() == 68) {
                    showTooltip(screen, grid, value, false);
                    return;
                }
                if (value == null) return;
                buildItemMenu(screen, value, gridId, itemName);
                return;
            }
            case 11316: {
                screen.getCell(11316);
                if (screen.hasFlag(8192)) {
                    screen.setFlag(false, 8192);
                } else {
                    screen.setFlag(true, 8192);
                }
                screen.notifyHandler(108);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void closeTooltip(Screen screen) {
        showTooltip(screen, null, null, true);
    }

    private static final void showTooltip(Screen screen, GridList grid, Item3 item, boolean hide) {
        if (screen == null) return;
        Object overlay = screen.getLayout().getOverlay(0);
        // The tooltip only works when overlay 0 is a Border. Any other overlay makes every call a
        // no-op, hide requests included.
        if (overlay != null && overlay instanceof Border) {
            Border border = (Border) overlay;
            if (hide) {
                border.dismiss();
                return;
            }
            if (grid == null) return;
            Widget selected = grid.selected;
            if (selected == null) return;
            // A selection in grid 34 is placed differently from one in any other grid.
            boolean otherGrid = grid.getId() != 34;
            // A null item passes null text through to showFor and textHeight.
            String text = item == null ? null : item.describe(ActionDispatcher2.player, border.innerWidth(8), true);
            border.showFor(text, selected, otherGrid, 2);
            border.setHeight(Border.textHeight(text));
        }
    }

    private static final void runCommand(Screen screen, String label) {
        Player4 target = (Player4) screen.getLayout().getValue();
        if (target == null) return;
        if (MathUtil.isBlank(label)) return;
        // Commands are matched on the button's displayed text, so each label here has to match the
        // string table entry exactly.
        if (label.equals(Strings.getString(82))) {
            ActionDispatcher2.openStall(screen);
        } else if (label.equals(Strings.getString(160))) {
            ActionDispatcher2.decomposeAll(screen);
        } else if (label.equals(Strings.getString(98))) {
            // Command 98 is sent without a screen on purpose. The other commands pass the current
            // screen.
            handleCommand((Screen) null, 11236, (MapObject) null);
        } else if (label.equals(Strings.getString(83))) {
            handleCommand(screen, 11234, (MapObject) null);
        } else if (label.equals(Strings.getString(84))) {
            handleCommand(screen, 11235, (MapObject) null);
        } else if (label.equals(Strings.getString(113))) {
            GridList selectedItems = screen.getInputCell(34);
            if (selectedItems == null || selectedItems.selected.getValue() == null) {
                Screen.showMessage("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m treo b\u00e1n!");
                return;
            }
            Item3 d = (Item3) selectedItems.selected.getValue();
            Inventory2.itemViewFor(d.code).bindOwner(screen).showItem(d);
        } else if (label.equals(Strings.getString(118))) {
            GridList selectedItems = screen.getInputCell(41);
            if (selectedItems == null
                    || selectedItems.selected.getValue() == null) {
                Screen.showMessage("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m h\u1ee7y treo b\u00e1n!");
                return;
            }
            ShopItem d = (ShopItem) selectedItems.selected.getValue();
            if (ShopItem.cancelListing(d)) {
                Screen.reload(screen, (Object) target, false);
            }
        } else if (label.equals(Strings.getString(114))) {
            GridList selectedItems = screen.getInputCell(34);
            if (selectedItems == null || selectedItems.selected.getValue() == null) {
                Screen.showMessage("Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m t\u01b0\u01a1ng \u1ee9ng!");
                return;
            }
            ShopItem.showTradeInfo(screen, (Item3) selectedItems.selected.getValue());
        }
        // Every command ends by hiding the tooltip. A message-and-return branch above skips this
        // step.
        showTooltip(screen, null, null, true);
    }

    public static void buildItemMenu(Screen screen, Item3 item,
                                      int gridId, String label) {
        Object user = screen.getLayout().getValue();
        if (item == null || user == null) return;
        Player4 owner = (Player4) user;
        if (item.isSpecial()) {
            // A special item in slot 1 of the local player's own inventory opens its panel instead
            // of a menu. Slot 1 on another player goes on to the normal menu. The panel is opened
            // even when it is null.
            if (item.slot == 1 && owner == ActionDispatcher2.player) {
                SpecialPanel panel = (SpecialPanel) ActionDispatcher2.player.getSpecialPanel();
                if (panel != null) {
                    panel.item = item;
                }
                Screen.openPanel(panel, screen);
                return;
            }
        }
        Screen sub = Screen.createWindow(4);
        sub.setParent(screen);
        Vector codes = new Vector();
        Vector labels = new Vector();
        byte itemType = item.getType();
        boolean equipped = item.isEquipped();
        // The menu depends on which tab's label was clicked. Each branch fills labels and codes
        // side by side, and a null label hides that row.
        if (label.equals(Strings.getString(0))
                && !item.isRestricted()) {
            // Another player's item only gets a single row with no action, code -1.
            if (owner != ActionDispatcher2.player) {
                MathUtil.addOption(labels, Strings.getString(4), codes, -1);
            } else if (item.slot == 17) {
                String activateLabel = "K\u00edch ho\u1ea1t";
                if (owner.getActivationLevel() > 0) {
                    activateLabel = "Chi ti\u1ebft";
                }
                MathUtil.addOption(labels, activateLabel, codes, 11302);
                MathUtil.addOption(labels, "chi ti\u1ebft", codes, 11303);
            } else switch (itemType) {
                case 1:
                case 2: {
                    String mainLabel = equipped ? "Th\u00e1o" : "Trang b\u1ecb";
                    int mainCode = equipped ? 11103 : 11096;
                    MathUtil.addOption(labels, mainLabel, codes, mainCode);
                    boolean canInlay = item.canInlay();
                    MathUtil.addOption(labels, canInlay ? "Kh\u1ea3m" : null, codes, canInlay ? 11100 : -1);
                    if (!item.isLocked()) {
                        MathUtil.addOption(labels, "Kh\u00f3a", codes, 11097);
                    } else {
                        // An upgrade is offered only once the item is locked and has an upgrade
                        // level above zero.
                        boolean canUpgrade = item.upgradeLevel > 0;
                        String upgradeLabel = canUpgrade ? "Th\u0103ng sao" : null;
                        int upgradeCode = canUpgrade ? 11190 : -1;
                        MathUtil.addOption(labels, upgradeLabel, codes, upgradeCode);
                    }
                    Item3 current = Inventory.findById(owner.inventory, item.category);
                    // A compare is offered only for an unequipped item when the owner already has
                    // an item with the same category id.
                    boolean canCompare = current != null && !equipped;
                    String compareLabel = canCompare ? "So s\u00e1nh" : null;
                    int compareCode = canCompare ? 11098 : -1;
                    MathUtil.addOption(labels, compareLabel, codes, compareCode);
                    boolean appraisable = item.needsAppraisal();
                    String appraiseLabel = appraisable ? "Gi\u00e1m \u0111\u1ecbnh" : null;
                    int appraiseCode = appraisable ? 11099 : -1;
                    MathUtil.addOption(labels, appraiseLabel, codes, appraiseCode);
                    // When isValidTarget passes, the discard-style action is replaced by action
                    // 11191. An equipped item gets neither.
                    if (ActionDispatcher2.isValidTarget(owner)) {
                        MathUtil.addOption(labels, !equipped ? Strings.getString(99) : null, codes, !equipped ? 11191 : -1);
                        break;
                    }
                    MathUtil.addOption(labels, !equipped ? Strings.getString(2) : null, codes, !equipped ? 11102 : -1);
                    break;
                }
                case 3: {
                    String mainLabel = equipped ? "Ngh\u1ec9" : "Chi\u1ebfn";
                    int mainCode = equipped ? 11103 : 11096;
                    MathUtil.addOption(labels, mainLabel, codes, mainCode);
                    MathUtil.addOption(labels, "C.Ti\u1ebft", codes, 11105);
                    MathUtil.addOption(labels, "\u0110\u1ea1o c\u1ee5", codes, 11106);
                    MathUtil.addOption(labels, !equipped ? "P.sinh" : null, codes, !equipped ? 11102 : -1);
                    break;
                }
                case 4: {
                    if (item.hasAttribute(1)
                            && !item.isExpired()) {
                        MathUtil.addOption(labels, "D\u00f9ng", codes, 11104);
                    } else {
                        MathUtil.addOption(labels, Strings.getString(4), codes, -1);
                    }
                    if (ActionDispatcher2.isValidTarget(owner)) {
                        MathUtil.addOption(labels, Strings.getString(99), codes, 11191);
                        break;
                    }
                    MathUtil.addOption(labels, Strings.getString(2), codes, 11102);
                    break;
                }
                default: {
                    MathUtil.addOption(labels, Strings.getString(4), codes, -1);
                    if (ActionDispatcher2.isValidTarget(owner)) {
                        MathUtil.addOption(labels, Strings.getString(99), codes, 11191);
                        break;
                    }
                    MathUtil.addOption(labels, Strings.getString(2), codes, 11102);
                    break;
                }
            }
        } else if (label.equals(Strings.getString(116))) {
            switch (gridId) {
                case 0: {
                    // Taking out is checked before storing. An item that can do both only shows
                    // "take out".
                    if (owner.inventory.canTake((int) item.slot)) {
                        MathUtil.addOption(labels, "L\u1ea5y ra", codes, 11112);
                    } else if (owner.inventory.canStore(item.slot)) {
                        MathUtil.addOption(labels, "C\u1ea5t v\u00e0o kho", codes, 11111);
                    }
                    MathUtil.addOption(labels, "H\u1ee7y", codes, 11102);
                    break;
                }
                case 1: {
                    if (owner.inventory.canStore(item.slot)) {
                        MathUtil.addOption(labels, "\u0110\u1eb7t v\u00e0o qu\u1ed1c kh\u1ed1", codes, 11113);
                        MathUtil.addOption(labels, "H\u1ee7y", codes, 11102);
                        break;
                    }
                    if (itemType == 3) {
                        MathUtil.addOption(labels, "C.Ti\u1ebft", codes, 11338);
                    }
                    MathUtil.addOption(labels, "\u0110\u1ed5i", codes, 11114);
                    MathUtil.addOption(labels, "X\u00f3a", codes, 11115);
                    break;
                }
                case 2: {
                    if (owner.inventory.canStore(item.slot)) {
                        MathUtil.addOption(labels, "H\u1ee7y", codes, 11102);
                        break;
                    }
                    MathUtil.addOption(labels, "\u0110\u1ed5i", codes, 11114);
                    break;
                }
                case 3: {
                    MathUtil.addOption(labels, Strings.getString(4), codes, -1);
                    break;
                }
                case 4: {
                    if (owner.inventory.canRecall((int) item.slot)) {
                        MathUtil.addOption(labels, "L\u1ea5y ra", codes, 11193);
                    } else if (owner.inventory.canStore(item.slot)) {
                        MathUtil.addOption(labels, "C\u1ea5t v\u00e0o kho", codes, 11192);
                    }
                    MathUtil.addOption(labels, Strings.getString(2), codes, 11102);
                    break;
                }
                case 5: {
                    MathUtil.addOption(labels, Strings.getString(4), codes, -1);
                    break;
                }
                default:
                    break;
            }
        } else if (label.equals(Strings.getString(117))
                && !owner.isBusy()) {
            if (gridId == 41) {
                MathUtil.addOption(labels, "H\u1ea1", codes, 11108);
                MathUtil.addOption(labels, "Ch\u1ec9nh \u0111\u01a1n gi\u00e1", codes, 11109);
            } else if (gridId == 34
                    && !item.isRestricted()
                    && !item.isBound()) {
                MathUtil.addOption(labels, "\u0110\u01b0a l\u00ean", codes, 11107);
            }
        } else if (label.equals(Strings.getString(159))) {
            if (gridId == 41) {
                MathUtil.addOption(labels, "Th\u00e1o", codes, 11180);
            } else if (gridId == 34
                    && !item.isRestricted()
                    && !item.isBound()
                    && (itemType == 1 || itemType == 2)
                    && !owner.isBusy()
                    && !item.isSealed()) {
                MathUtil.addOption(labels, "\u0110\u01b0a l\u00ean", codes, 11181);
            }
        }
        GridList options = (GridList) sub.getCell(4);
        // If nothing is selected, the first option is selected so the menu opens with a highlight.
        if (options.selected == null) {
            options.childById(0);
        }
        int code = 0;
        for (int i = 0; i < options.getCount(); ++i) {
            TextWidget w = (TextWidget) options.getChild(i);
            String text = null;
            // There can be more option cells than labels. Cells past the end of the labels, and
            // cells whose label is null, are hidden.
            if (!MathUtil.isOutOfRange(i, labels)) {
                text = (String) labels.elementAt(i);
            }
            if (text == null) {
                w.setVisible(false);
                continue;
            }
            w.setText(text);
            Integer val = (Integer) codes.elementAt(i);
            // A null code keeps the previous row's code, so a row with no code of its own repeats
            // the last one. The code starts at 0.
            if (val != null) {
                code = val;
            }
            w.setValue(code);
        }
        sub.pack();
        Screen.open(sub);
        Screen.bindItem(sub, user, item, false);
        // Hint 9 is shown once: flag 8192 is cleared as soon as the hint starts.
        if (ActionDispatcher2.hasFlag(8192)) {
            ActionDispatcher2.setFlags(false, 8192);
            ActionDispatcher2.startHint(9);
        }
        GridList hintCells = (GridList) sub.getCell(4);
        // Tutorial hint pointing at the equip option
        if (hintCells != null && screen.hasFlag(16384)
                && label.equals(Strings.getString(0))) {
            for (int i = 0; i < hintCells.getCount(); ++i) {
                Widget w = hintCells.getChild(i);
                if (w == null || w.getId() != 11096) continue;
                String help = "Nh\u1ea5n v\u00e0o \u0111\u00e2y" + Strings.getString(0);
                Border fb = new Border(1);
                fb.show(help, w.getX() + w.getWidth() / 2,
                        w.getY() + 5, 4);
                sub.getLayout().addOverlay(fb);
                sub.setFlag(true, 16384);
            }
        }
        TeamManager.broadcastTeamQuitEvent(screen);
    }

    // ====================================================================
    // Misc Action Handler
    // ====================================================================

    private static void handleMiscAction(Screen screen, int action) {
        if (screen == null) return;
        if (action == 31) {
            ActionDispatcher2.loginWithMode((byte) 0);
            return;
        }
        if (action == 32) {
            ActionDispatcher2.loginWithMode((byte) 1);
            return;
        }
        // Action 51 is treated the same as a plain select (0).
        if (action == 51) {
            action = 0;
        }
        if (action != 0) return;
        Widget item = screen.getCurrentCell();
        if (item == null) return;
        switch (item.getId()) {
            case 11238:
                Inventory2.createLoginForm(
                        ActionDispatcher2.hintText,
                        ActionDispatcher2.detailText).bindOwner(screen);
                break;
            case 11239:
                Inventory2.createUserRegisterForm().bindOwner(screen);
                break;
            case 11240:
                Screen.openAnonymousChooser();
                break;
        }
    }

    private static void handleSlotAction(Screen screen, int action) {
        if (screen == null) return;
        // Closing tells the parent with event 118 before this screen is marked dirty.
        if (action == 1) {
            Screen parent = screen.getParent();
            if (parent != null) {
                parent.notifyHandler(118);
            }
            screen.markDirty();
            return;
        }
        if (action != 0) return;
        Widget item = screen.getCurrentCell();
        if (item == null) return;
        int nid = item.getId();
        Screen s = screen;
        if (s == null) return;
        byte dialogType = s.getMode();
        PageBrowser pb = s.getWindowData();
        if (pb == null) return;
        // The nation comes from the window's page data. It is read before the switch, so the
        // donation paths below all use the same value.
        Nation n = pb.getCacheStore();
        switch (nid) {
            // Ids 10301 to 10305 refresh the country view with a full redraw (true).
            case 10301:
            case 10302:
            case 10303:
            case 10304:
            case 10305:
                Screen.fillCountryInfo(s, true);
                return;
            case 10306: {
                GridList selectedItems = s.getInputCell(10307);
                if (selectedItems == null || selectedItems.selected == null)
                    return;
                Object label = selectedItems.selected.getValue();
                // Only an int[] selection counts as a donation. Mode 0 donates resources and mode
                // 1 donates treasure. Any other mode, or a failed donation, leaves the view as it
                // is.
                if (label == null || !(label instanceof int[])) return;
                if (dialogType == 0) {
                    if (Nation.donateResources(n, (int[]) label)) {
                        Screen.fillCountryInfo(s, false);
                    }
                    return;
                }
                if (dialogType != 1) return;
                if (Nation.donateTreasure(n, (int[]) label)) {
                    Screen.fillCountryInfo(s, false);
                }
                return;
            }
        }
    }
}
