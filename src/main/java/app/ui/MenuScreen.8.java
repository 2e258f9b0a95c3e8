package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] frameRects;
    private static int[][] frameOffsets;
    private static String[] frameTitles;
    private static int[][] frameSizes;
    byte kind = -1;
    private static Vector openScreens;
    private int counter = 0;
    private Group container;
    private Hashtable attributes;
    private MenuScreen parent2;
    private Vector items = new Vector();
    private Widget focusWidget;
    private InputHandler controller;
    private Object payload;
    private int flags2;
    private int flags3;

    // kind: 0 hire, 1 mercenaries, 2 and 4 pets
    public static void showHireDialog(Player2 cam, byte b) {
        MenuScreen bx = createScreen(61);
        Paginator bv = Paginator.create(bx);
        bv.setPlayer(cam);
        bx.kind = b;
        bx.controller = ActionDispatcher.getInstance();
        Label titleLabel = (Label) bx.findWidget(6104);
        if (titleLabel == null) {
            return;
        }
        Widget listTypeHint = bx.findControl(240);
        if (listTypeHint == null) {
            return;
        }
        if (b == 2 || b == 4) {
            titleLabel.setText("Pet");
            titleLabel.setFocusable(false);
            bv.setFlag(true, 2);
            bv.setFlag(true, 4);
            MapItem.refreshFor(cam);
        } else if (b == 1) {
            titleLabel.setText("Lính đánh thuê");
            titleLabel.setFocusable(false);
            bv.setFlag(true, 2);
            bv.setFlag(true, 4);
            MapItem.refreshFor(cam);
        } else if (b == 0) {
            titleLabel.setText("Thuê Lính");
            if (listTypeHint != null) {
                listTypeHint.setFocusable(false);
            }
        }
        ScrollList pageList = bx.findControl(6101);
        if (pageList == null) {
            return;
        }
        bv.setPageSize(pageList.getChildCount());
        Vector pageItems = null;
        if (b == 1) {
            pageItems = Mercenary.loadAll(cam);
            if (pageItems == null) {
                String text = "Bạn chưa có dụng binh!";
                String title = "Lính đánh thuê";
                showMessage(title, text, true);
                return;
            }
            if (pageItems.size() <= 0) {
            }
            // An empty mercenary list is still accepted. Only a null result shows the "no
            // mercenaries" message.
            bv.rows = pageItems;
        } else if (b == 2) {
            pageItems = Pet.loadAll(cam);
            Vector vMerc = Mercenary.loadAll(cam);
            // rows holds mercenaries even in pet mode, because checkHire reads bv.rows when the
            // tab switches the kind to 1.
            bv.rows = vMerc;
            if ((pageItems == null || pageItems.size() <= 0) && (vMerc == null || vMerc.size() <= 0)) {
                String text = "Bạn chưa có trân thú hoặc dụng binh!";
                String title = "D.sách trân thú và dung binh ";
                showMessage(title, text, true);
                return;
            }
            // A lone pet with no mercenaries skips the list and opens that pet's screen directly,
            // but only if it is usable. Either way this dialog is not shown.
            if (pageItems != null && pageItems.size() == 1 && (vMerc == null || vMerc.size() <= 0)) {
                Pet cvSingle = (Pet) pageItems.elementAt(0);
                if (Pet.isUsable(cvSingle)) {
                    openScreenOfType(cvSingle, null, (byte) 0);
                }
                return;
            }
        } else if (b == 4) {
            // The result is discarded. Kind 4 loads pets later through the paginator's filter in
            // checkHire.
            Pet.loadAll(cam);
            Widget fighterSubList = bx.findWidget(11213);
            if (fighterSubList != null) {
                fighterSubList.setFocusable(false);
            }
        }
        // checkHire can veto the dialog, for example on a hire shop with nothing to hire, and the
        // screen is then never pushed.
        if (!checkHire(bx, null, true)) {
            return;
        }
        bx.center();
        push(bx);
    }

    public static boolean canHire(MenuScreen bx) {
        return checkHire(bx, null, true);
    }

    public static boolean canHireFrom(MenuScreen bx, Vector vItems) {
        return checkHire(bx, vItems, false);
    }

    /**
     * With checkAvailability true this swaps the list template and reloads page data for the
     * effective kind. With it false it binds vItems into the existing slots. Any exception is
     * swallowed and reported as success (true).
     */
    private static boolean checkHire(MenuScreen bx, Vector vItems, boolean checkAvailability) {
        if (bx == null) {
            return false;
        }
        try {
            byte b = bx.kind;
            Paginator bv = bx.getPaginator();
            if (bv == null) {
                return false;
            }
            ScrollList list1 = bx.findControl(6101);
            if (list1 == null) {
                return false;
            }
            if (list1.selected == null) {
                list1.setMinWidth(0);
            }
            ScrollList list2 = bx.findControl(240);
            // the selected tab overrides the screen's kind
            if (list2 != null && b != 0) {
                if (list2.selected == null) {
                    list2.setMinWidth(0);
                }
                // If createScreen leaves no tab selected, setMinWidth(0) is relied on to select
                // one, since selected is dereferenced here without a further null check.
                int lastIndex = list2.selected.getIndex();
                // Tab 11203 turns kind 1 into the pet listing (kind 2), but a kind-4 screen stays
                // 4 so it keeps its filtered pet source.
                if (lastIndex == 11203) {
                    if (b != 4) {
                        b = 2;
                    }
                } else if (lastIndex == 11213) {
                    // Tab 11213 always switches to the mercenary listing, whatever the screen's
                    // kind was.
                    b = 1;
                }
            }
            // Kinds 2 and 4 use template 6103, kinds 1 and 0 use 6102. Any other kind finds no
            // template and fails.
            if (checkAvailability) {
                Widget addList = null;
                if (b == 2 || b == 4) {
                    addList = bx.findWidget(6103);
                } else if (b == 1 || b == 0) {
                    addList = bx.findWidget(6102);
                }
                if (addList == null) {
                    return false;
                }
                list1.replaceAll(addList);
                // For kind 0 vPageData stays null, so the paginator is given no items here and
                // bv.update() decides availability.
                Vector vPageData = null;
                if (b == 1) {
                    vPageData = bv.rows;
                } else if (b == 2) {
                    vPageData = Pet.loadAll(AccountManager.player);
                } else if (b == 4) {
                    vPageData = Pet.loadAll(bv.getFilter());
                }
                bv.setPageItems(vPageData);
                Label labelHPPower = (Label) bx.findWidget(6106);
                if (b == 2 || b == 1 || b == 4) {
                    if (labelHPPower != null) {
                        labelHPPower.setText("Trạng thái ");
                    }
                } else if (labelHPPower != null) {
                    labelHPPower.setText("Thực lực");
                }
                // Only kind 0 (hire) treats an empty update as a failure and warns. The other
                // kinds still open with an empty list.
                if (!bv.update() && b == 0) {
                    showWarning("Tiệm Dung Binh tạm chưa có dung binh có thể thuê!");
                    return false;
                }
                return true;
            }
            // The slot display mode depends on the effective kind: hire 4, mercenaries 3, pets 2.
            // An unknown kind binds with mode 0.
            int mode = 0;
            switch (b) {
                case 0:
                    mode = 4;
                    break;
                case 1:
                    mode = 3;
                    break;
                case 2:
                case 4:
                    mode = 2;
                    break;
                default:
                    break;
            }
            // Every slot is rebound, so slots past the end of vItems are cleared with null rather
            // than keeping stale entries.
            for (int i = 0; i < list1.getChildCount(); i++) {
                MapItem newItem = null;
                if (!Util.isOutOfRange(i, vItems)) {
                    newItem = (Player2) vItems.elementAt(i);
                }
                // Entries with state bit 64 are shown as empty slots.
                if (newItem != null && newItem.hasState(64)) {
                    newItem = null;
                }
                Group child = (Group) list1.getChild(i);
                child.setPlayer(newItem);
                bindPlayerSlot(child, newItem, mode);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Kinds 0 to 4 choose the data source. A null or empty source, or an unknown kind, returns
     * before the screen is pushed.
     */
    public static void openMergeWindow(byte b) {
        MenuScreen bx = createScreen(201);
        bx.kind = b;
        Paginator bv = Paginator.create(bx);
        bv.data = new Vector();
        Group list = bx.findControl(20102);
        if (list == null) {
            return;
        }
        bv.setPageSize(list.getChildCount());
        Vector vPageItems = null;
        boolean bool = false;
        switch (b) {
            case 0:
                vPageItems = AccountManager.readFusionItems();
                if (vPageItems == null || vPageItems.isEmpty()) {
                    return;
                }
                AccountManager.requestItems(vPageItems);
                bv.setPageItems(vPageItems);
                bv.setFlag(true, 2);
                bv.setSelectedItem(null);
                bv.setSelectedCard(null);
                bool = true;
                break;
            case 1:
            case 2:
            case 3:
                vPageItems = AccountManager.readPointExchangeItems();
                if (vPageItems == null || vPageItems.isEmpty()) {
                    return;
                }
                AccountManager.requestItems(vPageItems);
                bv.setPageItems(vPageItems);
                bv.setFlag(true, 2);
                bool = true;
                break;
            case 4:
                vPageItems = Deck.loadAll();
                if (vPageItems == null || vPageItems.isEmpty()) {
                    return;
                }
                bv.setPageItems(vPageItems);
                bv.setFlag(true, 2);
                bool = true;
                break;
            default:
                break;
        }
        if (bool) {
            // The bubble is added as the container's listener 0, and updateMergeButtons looks it
            // up at that index. For example, with screenWidth 240, 240 / 3 << 1 gives 160.
            bx.container.addChild(new TextBubble(MainCanvas.screenWidth / 3 << 1, 2, true));
        }
        updateMergeButtons(bx, true);
        bv.update();
        bx.controller = ActionDispatcher.getInstance();
        bx.center();
        push(bx);
    }

    /**
     * When z is true, all four tabs are first made unfocusable and then only the kind's own tab is
     * re-enabled. The tab is dereferenced without a null check, so a missing tab throws and the
     * exception is silently swallowed.
     */
    public static void updateMergeButtons(MenuScreen bx, boolean z) {
        if (bx == null) {
            return;
        }
        try {
            byte b = bx.kind;
            Paginator bv = bx.getPaginator();
            if (bv == null) {
                return;
            }
            if (z) {
                Widget exchangeTab2 = bx.findWidget(20104);
                if (exchangeTab2 != null) {
                    exchangeTab2.setFocusable(false);
                }
                Widget exchangeTab = bx.findWidget(20103);
                if (exchangeTab != null) {
                    exchangeTab.setFocusable(false);
                }
                Widget fusionTab = bx.findWidget(20109);
                if (fusionTab != null) {
                    fusionTab.setFocusable(false);
                }
                Widget tabExchange3 = bx.findWidget(20110);
                if (tabExchange3 != null) {
                    tabExchange3.setFocusable(false);
                }
                Label listTitle = (Label) bx.findWidget(20101);
                Label titleLabel = (Label) bx.findWidget(20105);
                switch (b) {
                    case 0:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Hợp Thành");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Hợp thành");
                            bx.setLabelId(titleLabel, 11183);
                        }
                        exchangeTab.setFocusable(true);
                        break;
                    case 1:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Điểm");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Đổi");
                            bx.setLabelId(titleLabel, 11187);
                        }
                        exchangeTab2.setFocusable(true);
                        break;
                    case 2:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Thi Đấu");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Đổi");
                            bx.setLabelId(titleLabel, 11187);
                        }
                        fusionTab.setFocusable(true);
                        break;
                    case 3:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm Thiên Không");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Đổi");
                            bx.setLabelId(titleLabel, 11187);
                        }
                        tabExchange3.setFocusable(true);
                        break;
                    case 4:
                        if (listTitle != null) {
                            listTitle.setText("Tiệm hợp thành trân thú");
                        }
                        if (titleLabel != null) {
                            titleLabel.setText("Hợp thành");
                            bx.setLabelId(titleLabel, 11195);
                        }
                        exchangeTab.setFocusable(true);
                        break;
                    default:
                        break;
                }
            }
            // Kind 4 lists Deck entries instead of ShopItem entries, so it takes its own path and
            // returns before the shop binding below.
            if (b == 4) {
                if (bx == null) {
                    return;
                }
                try {
                    Paginator bv2 = bx.getPaginator();
                    if (bv2 == null) {
                        return;
                    }
                    Vector vData = (Vector) bv2.data;
                    if (vData == null || vData.size() <= 0) {
                        return;
                    }
                    ScrollList list = bx.findControl(20102);
                    if (list == null) {
                        return;
                    }
                    bx.findWidget(15104);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        Group itemSlot = (Group) list.getChild(i);
                        if (itemSlot != null) {
                            Deck newDeck = null;
                            if (!Util.isOutOfRange(i, vData)) {
                                newDeck = (Deck) vData.elementAt(i);
                            }
                            itemSlot.setPlayer(newDeck);
                            updateSlotDisplay(itemSlot, newDeck);
                        }
                    }
                    if (list.selected == null) {
                        list.setMinWidth(0);
                    }
                    Icon descIcon = null;
                    if (list.selected.getData() != null) {
                        Deck oc2 = (Deck) list.selected.getData();
                        updateSlotDisplay((Group) bx.findWidget(20107), oc2);
                        if (!(bx == null || list == null || bx.container == null)) {
                            Object subWindowListener = bx.container.getListener(0);
                            if (subWindowListener != null && (subWindowListener instanceof TextBubble)) {
                                TextBubble popup = (TextBubble) subWindowListener;
                                Deck selectedDeck = null;
                                Widget currentItem;
                                if ((currentItem = list.selected) != null) {
                                    selectedDeck = (Deck) list.selected.getData();
                                }
                                // The bubble sits on the left when the focused row is in the first
                                // half of the list. For example, with 6 rows, counters 0 to 2
                                // count as left.
                                boolean isLeft = list.counter < list.getChildCount() / 2;
                                String title = null;
                                if (selectedDeck != null) {
                                    title = selectedDeck.unit.getName();
                                }
                                popup.show(title, currentItem, isLeft, 2);
                                popup.setTextWidth(TextBubble.measure(title));
                            }
                        }
                        if (oc2 != null && oc2.unit != null) {
                            descIcon = Icon.load(oc2.unit.getCode(), false);
                        }
                    }
                    Gauge hpBar = (Gauge) bx.findWidget(20111);
                    if (hpBar != null) {
                        hpBar.setIcon(descIcon);
                        // The gauge is shown only when the selected deck's unit yields an icon.
                        hpBar.setFocusable(descIcon != null);
                    }
                    Player2 ownerPlayer = AccountManager.player;
                    applyTheme(bx, ownerPlayer, false);
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            Vector vData = (Vector) bv.data;
            ScrollList list = bx.findControl(20102);
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                Group itemSlot = (Group) list.getChild(i);
                if (itemSlot != null) {
                    ShopItem newItem = null;
                    if (!Util.isOutOfRange(i, vData)) {
                        newItem = (ShopItem) vData.elementAt(i);
                    }
                    itemSlot.setPlayer(newItem);
                    bindCardEntry(itemSlot, newItem);
                }
            }
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            GameItem dm = (ShopItem) list.selected.getData();
            bindEntry((Group) bx.findWidget(20107), dm);
            if (!(bx == null || list == null || bx.container == null)) {
                Object subWindowListener = bx.container.getListener(0);
                if (subWindowListener != null && (subWindowListener instanceof TextBubble)) {
                    TextBubble popup = (TextBubble) subWindowListener;
                    GameItem selectedItem = null;
                    Widget currentItem;
                    if ((currentItem = list.selected) != null) {
                        selectedItem = (GameItem) list.selected.getData();
                    }
                    boolean isLeft = list.counter < list.getChildCount() / 2;
                    String title = null;
                    if (selectedItem != null) {
                        title = selectedItem.describeFor(AccountManager.player, popup.getFrame(8));
                    }
                    popup.show(title, currentItem, isLeft, 2);
                    popup.setTextWidth(TextBubble.measure(title));
                }
            }
            // Only portable items get an item description icon, and the gauge is hidden for all
            // others.
            boolean isCard = dm != null && dm.isPortable();
            Gauge hpBar = (Gauge) bx.findWidget(20111);
            if (hpBar != null) {
                if (isCard) {
                    hpBar.setIcon(Player2.describeItem(AccountManager.player, dm));
                }
                hpBar.setFocusable(isCard);
            }
            Player2 ownerPlayer = AccountManager.player;
            applyTheme(bx, ownerPlayer, false);
        } catch (Exception ex) {
        }
    }

    /**
     * A null oc blanks the name and resets the badge to -1/-1. A unit-less deck keeps its index
     * but uses -1 as the parent. Both effect overlays are always hidden.
     */
    private static void updateSlotDisplay(Group slotDisplay, Deck oc) {
        if (slotDisplay == null) {
            return;
        }
        Label showName = (Label) slotDisplay.getChildByKind(918);
        if (showName != null) {
            showName.setText(oc != null && oc.unit != null ? oc.unit.getLabel() : "");
        }
        BadgeSprite fusionNew = (BadgeSprite) slotDisplay.getChildByKind(917);
        if (fusionNew != null) {
            fusionNew.setFocusable(true);
            if (oc != null) {
                fusionNew.setIndex((int) oc.index, oc.unit != null ? (int) oc.unit.parent : -1);
            } else {
                fusionNew.setIndex(-1, -1);
            }
        }
        Widget fusionNewEffect = (BadgeSprite) slotDisplay.getChildByKind(962);
        if (fusionNewEffect != null) {
            fusionNewEffect.setFocusable(false);
        }
        Widget fusionOldEffect = (Label) slotDisplay.getChildByKind(961);
        if (fusionOldEffect != null) {
            fusionOldEffect.setFocusable(false);
        }
    }

    /**
     * Only index 0 checks the ticket. The enhanced flag (4096) is set when the platform feature is
     * on and the ticket exists but stamina is at or below 0 or its expiry time has passed.
     */
    public static void openWindow(Vector pages, Object from, int index) {
        boolean enhanced = false;
        boolean equippedFlyTicket = false;
        if (index == 0) {
            // A missing player or equipment aborts before any screen is created.
            if (GameTables.isEnabled(AccountManager.platform)) {
                Player2 player = AccountManager.player;
                if (player == null) {
                    return;
                }
                if (player.equipment == null) {
                    return;
                }
                GameItem ticket = player.equipment.findItem(17);
                if (ticket != null && (player.getStamina() <= 0 || ticket.expireTime - System.currentTimeMillis() <= 0L)) {
                    enhanced = true;
                }
            }
            if (GameTables.isFlagged(AccountManager.platform)) {
                equippedFlyTicket = true;
            }
        }
        MenuScreen bx = createScreen(42);
        Paginator bv = new Paginator(bx);
        bx.setFlag(enhanced, 4096);
        bx.setFlag(equippedFlyTicket, 32768);
        bx.controller = ActionDispatcher.getInstance();
        bx.kind = (byte) index;
        bx.center();
        bv.setMapItem((MapItem) from);
        bv.setFlag(true, 2);
        bv.setFlag(true, 4);
        bv.rows = pages;
        ScrollList list = (ScrollList) bx.findWidget(4212);
        if (list == null) {
            return;
        }
        bv.setPageSize(list.getChildCount());
        Group options = bx.findControl(240);
        if (options == null) {
            return;
        }
        // index selects the button label row. A row shorter than the button count leaves the
        // remaining buttons with empty text.
        String[] menu = TextTable.textPairs[bx.kind];
        for (int i = 0; i < options.getChildCount(); i++) {
            Label button = (Label) options.getChild(i);
            if (button != null) {
                String entry = "";
                if (!Util.isOutOfRange(i, menu)) {
                    entry = menu[i];
                }
                button.setText(entry);
            }
        }
        // This matches the merge window's 2/3-width bubble. It must be added before updateSlots so
        // the bubble is registered as listener 0.
        TextBubble splitDialog = new TextBubble((MainCanvas.screenWidth / 3) * 2, 2, true);
        bx.container.addChild(splitDialog);
        updateSlots(bx, null, true);
        push(bx);
    }

    /**
     * Slots past the end of vItems are filled with null, which clears them. Any exception is
     * swallowed and leaves the screen partly updated.
     */
    public static void refreshSlots(MenuScreen bx, Vector vItems) {
        if (bx == null) {
            return;
        }
        try {
            Paginator v = (Paginator) bx.payload;
            if (v == null) {
                return;
            }
            ScrollList originalPage = (ScrollList) bx.findWidget(34);
            if (originalPage == null) {
                return;
            }
            Group slots = bx.findControl(4102);
            if (slots == null) {
                return;
            }
            for (int i = 0; i < slots.getChildCount(); i++) {
                BadgeSprite slotLink = (BadgeSprite) slots.getChild(i);
                GameItem item = null;
                if (!Util.isOutOfRange(i, vItems)) {
                    item = (GameItem) vItems.elementAt(i);
                }
                fillItemSlot(item, slotLink, false);
            }
            refreshPlayerInfo(bx, AccountManager.player);
        } catch (Exception ex) {
        }
    }

    /**
     * This mirrors canHire and canHireFrom: true reloads page data, and false binds the given
     * items.
     */
    public static void validateHire(MenuScreen bx) {
        updateSlots(bx, null, true);
    }

    public static void validateHireWith(MenuScreen bx, Vector vItems) {
        updateSlots(bx, vItems, false);
    }
}
