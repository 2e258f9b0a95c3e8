package game3;
import java.util.Vector;

/**
 * Mediator dispatching all UI screen actions
 */
public final class ActionDispatcher implements Session {

    private static ActionDispatcher instance;

    /**
     * Dispatches an action on a screen according to the screen's type code.
     */
    @Override
    public final void dispatch(Screen screen, int event) {
        // The switch key is the screen's child count, which serves as its type code; codes with no
        // case fall through to the default and do nothing, as do 21, 41 and 113, which return at
        // once.
        switch (screen.getChildCount()) {
            case 2:
                handleScreen2(screen, event);
                return;
            case 4: {
                // Item list with an action menu on the selected item
                Screen w4 = screen;
                int event4 = event;
                Screen parent = w4.getParent();
                if (parent == null) return;
                PageBrowser browser = parent.getWindowData();

                // The parent's layout value is cast to Player2 without a type check, so a parent
                // whose layout holds any other non-null type throws here rather than returning.
                Player2 player = (Player2) parent.getLayout().getValue();
                if (player == null) return;
                ItemList list = (ItemList) w4.getCell(4);
                if (list == null) return;
                Item3 item = (Item3) list.getValue();
                // Only event 0 acts on the item list; every other event, and a missing parent,
                // player, list or item, leaves the screen untouched.
                if (item == null || event4 != 0) return;

                // The hint is cleared before any action runs, so it is gone even when the chosen
                // action then fails or returns early.
                ActionPacket.clearHint(w4);
                TextView selected = (TextView) list.selected;
                if (selected != null) {
                    int actionId = selected.getId();
                    // Cases that end in break fall through to the markDirty below the switch;
                    // cases that return skip it, so a failed action usually leaves the screen as
                    // it was.
                    switch (actionId) {
                        case 11096:
                            if (ActionDispatcher2.equipItem(player, item)) {
                                Screen.applyContact(parent, (Object) player, false);
                                break;
                            }
                            return;
                        case 11097:
                            if (ActionDispatcher2.lockItem(player, item)) {
                                w4.markDirty();
                            }
                            return;
                        case 11098:
                            // Cases 11098 and 11110 toggle each other: each redraws the item
                            // actions with the opposite flag, relabels the entry and points its
                            // next action at the other id.
                            Screen.showItemActions(w4, player, item, true);
                            selected.setText(Strings.getText(9));
                            selected.setNextAction(11110);
                            return;
                        case 11099:
                            if (ActionDispatcher2.appraise(parent, player, item, null)) {
                                break;
                            }
                            return;
                        case 11100:
                            ActionDispatcher2.showGemSocket(player, item, w4);
                            return;
                        case 11102:
                            if (ActionDispatcher2.releaseItem(player, item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            return;
                        case 11103:
                            if (ActionDispatcher2.equipItemDefault(player, item)) {
                                w4.markDirty();
                                Screen.applyContact(parent, (Object) player, false);
                            }
                            return;
                        case 11104:
                            // Using an item requires a ready session; when the check fails nothing
                            // happens and the screen is not marked dirty.
                            if (SessionState.checkReady()) {
                                // The order matters: items reporting isCode40000 open the appraise
                                // menu, item type 31 goes to level-up, and only the remaining
                                // items are used directly.
                                if (item.isCode40000()) {
                                    w4.markDirty();
                                    showAppraiseMenu(player, parent);
                                    return;
                                }
                                if (item.itemType == 31) {
                                    Action.tryLevelUp(w4, item, false, null, null);
                                    return;
                                }
                                if (ActionDispatcher2.useItem(player, item, true)) {
                                    Screen.applyContact(parent, (Object) player, false);
                                    break;
                                }
                            }
                            return;
                        case 11105:
                            Screen.createErrorWindow("Chức năng\u0020\u0111ang\u0020nghiên\u0020cứu!");
                            return;
                        case 11106:
                            // This acts on the shared ActionDispatcher2.player rather than on the
                            // player read from the parent's layout.
                            Screen.showPlayerItem(ActionDispatcher2.player, (byte) 1, item, null, parent);
                            break;
                        case 11107:
                            if (ActionDispatcher2.addStallItem(item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            return;
                        case 11108:
                            if (ActionDispatcher2.removeStallItem(item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            // Stash and retrieve (11111, 11112, 11192, 11193) mark the screen
                            // dirty whether or not the call succeeds; the parent is notified with
                            // 50 only on success.
                            return;
                        case 11109:
                            if (ActionDispatcher2.refreshEquipStats(item)) {
                                break;
                            }
                            return;
                        case 11110:
                            Screen.showItemActions(w4, player, item, false);
                            selected.setText(Strings.getText(3));
                            selected.setNextAction(11098);
                            return;
                        case 11111:
                            if (ActionDispatcher2.stashItem(player, item, 1)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11112:
                            if (ActionDispatcher2.stashItem(player, item, 0)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11113:
                            // City actions need the page browser from the parent's window data;
                            // without one the case returns and the screen is not marked dirty.
                            if (browser != null) {
                                if (City.buyItem(browser.getCacheStore(), player, item)) {
                                    parent.notifyHandler(50);
                                }
                                w4.markDirty();
                            }
                            return;
                        case 11114:
                            if (browser != null) {
                                if (City.spendMerit(browser.getCacheStore(), item)) {
                                    parent.notifyHandler(50);
                                }
                                w4.markDirty();
                            }
                            return;
                        case 11115:
                            if (browser != null) {
                                if (City.discardItem(browser.getCacheStore(), item)) {
                                    parent.notifyHandler(50);
                                }
                                w4.markDirty();
                            }
                            return;
                        case 11116:
                            if (ActionDispatcher2.openStall(parent)) {
                                break;
                            }
                            return;
                        case 11180:
                        case 11181:
                            // Both ids share one call; the final flag is true only for 11181.
                            ActionDispatcher2.setDecomposeItem(parent, item, actionId == 11181);
                            break;
                        case 11190:
                            ActionDispatcher2.upgradeStars(parent, item, (byte) 1, false);
                            break;
                        case 11191:
                            if (ActionDispatcher2.sellItem(player, item)) {
                                parent.notifyHandler(50);
                                break;
                            }
                            return;
                        case 11192:
                            if (ActionDispatcher2.retrieveItem(player, item, 1)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11193:
                            if (ActionDispatcher2.retrieveItem(player, item, 0)) {
                                parent.notifyHandler(50);
                            }
                            w4.markDirty();
                            return;
                        case 11194:
                            handleItemCommand(parent, 11194);
                            break;
                        case 11302:
                            Item2.openItem(item, w4);
                            return;
                        case 11303:
                            w4.markDirty();
                            Item2.reset();
                            return;
                        case 11338:
                            City.showBattleReport(item);
                            return;
                        default:
                            break;
                    }
                    w4.markDirty();
                }
                return;
            }
            case 7: {
                Screen w7 = screen;
                int event7 = event;
                // Event 1 marks the screen dirty; when there is a parent it is told with code 51
                // and the mode is ignored, otherwise the mode picks the follow-up.
                if (event7 == 1) {
                    w7.markDirty();

                    Screen parent7 = w7.getParent();
                    if (parent7 != null) {
                        parent7.notifyHandler(51);
                        return;
                    }
                    byte mode7 = w7.getMode();
                    // Negative modes and mode 0 do nothing; 101 and 102 have their own edit
                    // actions, and any other mode is passed on as a command.
                    if (mode7 >= 0) {
                        switch (mode7) {
                            case 0:
                                break;
                            case 101:
                                ActionDispatcher2.editCharacter();
                                break;
                            case 102:
                                ActionDispatcher2.editAccountInfo();
                                break;
                            default:
                                ActionDispatcher2.applyCommand(mode7);
                                break;
                        }
                    }
                }
                return;
            }
            case 13:
                handleScreen13(screen, event);
                return;
            case 14: {
                Screen w14 = screen;
                int event14 = event;
                // Modes 1 and 7 are menu modes: menu id 2 moves to mode 10 and id 3 (or event 1)
                // moves to mode 20. Mode 7 also creates a screen before it switches to mode 10.
                if (w14.mode == 1) {
                    if (event14 == 0) {
                        Widget menu14 = w14.getCurrentCell();
                        if (menu14 != null) {
                            w14.markDirty();
                            int id14 = menu14.getId();
                            if (id14 == 2) {
                                w14.setMode((byte) 10);
                                return;
                            }
                            if (id14 == 3) {
                                w14.setMode((byte) 20);
                            }
                        }
                        return;
                    }
                    if (event14 == 1) {
                        w14.markDirty();
                        w14.setMode((byte) 20);
                        return;
                    }
                }
                if (w14.getMode() == 7) {
                    if (event14 == 0) {
                        Widget menu14 = w14.getCurrentCell();
                        if (menu14 != null) {
                            w14.markDirty();
                            int id14 = menu14.getId();
                            if (id14 == 2) {
                                Screen.create((byte) 0, 16);
                                w14.setMode((byte) 10);
                                return;
                            }
                            if (id14 == 3) {
                                w14.setMode((byte) 20);
                            }
                        }
                        return;
                    }
                    if (event14 == 1) {
                        w14.markDirty();
                        w14.setMode((byte) 20);
                        return;
                    }
                }

                Widget list14 = w14.getLayout();
                // Every other mode needs an Integer selected id in the layout; the unboxing below
                // throws if the value has some other type.
                if (list14 == null || list14.getValue() == null) return;

                int selectedId = (Integer) list14.getValue();
                NetworkPacketBase initPacket = null;
                // Event 1 sends a type-2 slot request only in mode 3; in any other mode it just
                // marks the screen dirty.
                if (event14 == 1) {
                    w14.markDirty();
                    if (w14.getMode() == 3) {
                        NetworkPacketBase packet = Network.newSlotRequest(selectedId, (byte) 2);
                        // Flag 512 is cleared whenever a type-2 slot request is built, both here
                        // and in the menu branch below.
                        w14.setFlag(false, 512);
                        finishAction(packet, w14, selectedId);
                    }
                    return;
                }
                if (event14 == 0) {
                    Widget menu14 = w14.getCurrentCell();
                    if (menu14 == null) return;
                    int id14 = menu14.getId();
                    w14.markDirty();
                    if (id14 == 2) {
                        initPacket = Network.newSlotRequest(selectedId, (byte) 1);
                    } else if (id14 == 3) {
                        // Modes 5 and 6 need a ready session before a type-2 request is sent; on
                        // failure nothing is sent.
                        if ((w14.getMode() == 5 || w14.getMode() == 6) && !SessionState.checkReady()) {
                            return;
                        }
                        initPacket = Network.newSlotRequest(selectedId, (byte) 2);
                        w14.setFlag(false, 512);
                    }
                }

                // No packet is built for events other than 0 and 1 or for menu ids other than 2
                // and 3, so finishAction runs only when a request exists.
                if (initPacket != null) {
                    finishAction(initPacket, w14, selectedId);
                }
                return;
            }
            case 15: {
                // List screen: the screen's mode decides what the selected entry does
                Screen w2 = screen;
                int event15 = event;
                if (w2 == null) return;

                PageBrowser b = w2.getWindowData();
                Screen p = w2.getParent();

                ItemList listWidget = (ItemList) w2.getCell(2);
                if (listWidget == null) return;
                Object listData = listWidget.getValue();
                if (listData == null) {
                    w2.markDirty();
                    return;
                }

                Object selectedItem = null;
                // Only a Vector backs a per-row selection; for an Object[] or a single object,
                // selectedItem stays null and the branches below use listData as a whole.
                if (listData instanceof Vector) {
                    Vector dataVec = (Vector) listData;
                    // The selected index is bounds-checked, so an index outside the vector leaves
                    // selectedItem null rather than throwing.
                    if (!Util.isOutOfRange(listWidget.selectedIndex, dataVec)) {
                        selectedItem = dataVec.elementAt(listWidget.selectedIndex);
                    }
                }

                TextView selectedView = (TextView) listWidget.selected;
                // Without a selected row or its text, no event is handled and the screen is not
                // marked dirty.
                if (selectedView == null) return;
                String selectedText = selectedView.getText();
                if (selectedText == null) return;

                byte screenType = w2.getMode();

                // Events 4 and 5 only refresh the detail text, shown for modes 13, 14 and 27; they
                // never act on the selection.
                if (event15 == 4 || event15 == 5) {
                    if (screenType == 13) {
                        Item3 equip = (Item3) selectedItem;
                        if (equip != null) {
                            String detailText = equip.getDisplayName() + "\n" + equip.getDescription((Player2) null);
                            if (equip.isMountItem()) {
                                detailText = detailText + "\n" + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
                            }
                            Screen.setWindowText(w2, detailText);
                        }
                    } else if (screenType == 14) {
                        Mission m = (Mission) selectedItem;
                        if (m != null) {
                            Screen.setWindowText(w2, m.getDetailText(false));
                        }
                    } else if (screenType == 27) {
                        if (selectedItem instanceof Item3 && p != null && b != null) {
                            Screen.setWindowText(w2, ActionDispatcher2.fusionWarning((Item3) selectedItem));
                        }
                    }
                    return;
                }
                // From here on only event 0 triggers the mode-specific action.
                if (event15 != 0) return;

                if (screenType == 21) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        selectMode21(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 22) {
                    w2.markDirty();
                    if (!(selectedItem instanceof Integer) || b == null) {
                        return;
                    }
                    City store = b.getCacheStore();
                    if (store != null) {
                        switch ((Integer) selectedItem) {
                            case 30105:
                            case 30106:
                                City.refreshStore(store);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screenType == 20) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        switch ((Integer) selectedItem) {
                            case 30100:
                                // In mode 20 the browser is not null-checked, so selecting 30100
                                // with no window data throws.
                                City.openById(b.pageSize);
                                break;
                            case 30101:
                                City.openTab(1);
                                break;
                            case 30102:
                                City.openTab(2);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screenType == 19) {
                    if (selectedItem instanceof Integer) {
                        selectMode19(p, ((Integer) selectedItem).intValue());
                    }
                    w2.markDirty();
                } else if (screenType == 15) {
                    if (selectedItem instanceof Integer) {
                        selectEntry(p, ((Integer) selectedItem).intValue());
                    }
                    w2.markDirty();
                } else if (screenType == 16) {
                    if (selectedItem instanceof Integer) {
                        selectEntry(p, ((Integer) selectedItem).intValue());
                    }
                    w2.markDirty();
                } else if (screenType == 13) {
                    Item3 equip = (Item3) selectedItem;
                    if (equip == null) {
                        w2.markDirty();
                    } else {
                        String detailText = equip.getDisplayName() + "\n" + equip.getDescription((Player2) null);
                        if (equip.isMountItem()) {
                            detailText = detailText + "\n" + ColorText.colorize("(Nhấn lựa chọn xem chi tiết)", 16776960);
                        }
                        Screen.setWindowText(w2, detailText);
                        // A second selection of the same row, when lastIndex equals selectedIndex,
                        // opens the card view; the first selection only shows the text.
                        if (listWidget.lastIndex == listWidget.selectedIndex) {
                            Chat.showCard(equip, b.pageSize);
                        }
                    }
                } else if (screenType == 14) {
                    Mission m = (Mission) selectedItem;
                    if (m != null) {
                        Screen.setWindowText(w2, m.getDetailText(false));
                        // A mission selection keeps the screen open with its text shown; only a
                        // missing mission marks it dirty.
                        return;
                    }
                    w2.markDirty();
                } else if (screenType == 3) {
                    if (listData instanceof Object[]) {
                        w2.markDirty();
                        if (selectedText.equals(Strings.getText(79))) {
                            Item2.openItemWithPlayer((Player2) ((Object[]) listData)[0],
                                    (Item3) ((Object[]) listData)[1], w2);
                        }
                    }
                } else if (screenType == 56) {
                    if (listData instanceof Object[]) {
                        w2.markDirty();
                        if (selectedText.equals(Strings.getText(79))) {
                            PlayerView.show((Player2) ((Object[]) listData)[0], p);
                        }
                    }
                } else if (screenType == 10) {
                    if (selectedItem instanceof Integer) {
                        if (Selector.select(Game.getContext(), (Integer) selectedItem)) {
                            w2.markDirty();
                        }
                    }
                } else if (screenType == 7) {
                    if (listData instanceof Achievement) {
                        Achievement quest = (Achievement) listData;
                        w2.markDirty();
                        if (!selectedText.equals(Strings.getText(146)) && !selectedText.equals(Strings.getText(157))) {
                            return;
                        }
                        Player2 player = ActionDispatcher2.player;
                        if (player == null || player.equipment == null) return;
                        Item3 mount = player.equipment.getSlotItem(17);
                        if (mount == null) return;
                        String vipName = "VIP";
                        String exitMsg = Formatter.formatArgs("Bạn không phải %U, không thể thực hiện thao tác này, có mở đặc quyền %U không?",
                                new String[]{vipName, vipName});
                        // The slot 17 item's expireTime is compared with the wall clock; an
                        // expired item makes remaining zero or negative.
                        long remaining = mount.expireTime - System.currentTimeMillis();
                        if (remaining <= 0L) {
                            // An expired item with privileges left shows the renewal prompt;
                            // otherwise the buy prompt is kept.
                            if (player.getPrivilegeCount() > 0) {
                                exitMsg = Formatter.formatArgs("Đặc quyền %U đã hết hạn, sau khi duy trì có thể tiếp tục hưởng đặc quyền %U! Có duy trì %U không?",
                                        new String[]{vipName, vipName, vipName});
                            }
                            // A dialog result of 10 confirms: all screens close and the slot 17
                            // item opens.
                            if (Screen.runDialogWithIcon(Strings.getText(15), exitMsg, 3) == 10) {
                                Screen.closeAll();
                                Item2.openItem(mount, null);
                            }
                        } else if (!quest.isLocked()) {
                            // For an unlocked entry, a reward request is sent only when there is a
                            // reward, and the current reply is processed only if the send
                            // succeeds.
                            if (quest.hasReward() && Network.sendSimple(Network.newRoomInfoRequest(quest.index))) {
                                NetworkPacketBase open = Network.getCurrentRequest();
                                if (open != null) {
                                    Network.processPacket(open);
                                }
                            }
                        } else {
                            ActionDispatcher2.handleMenuAction((short) quest.reward, (Callback) null);
                        }
                    }
                } else if (screenType == 4) {
                    if (listData instanceof Item3 || listData instanceof Card2) {
                        w2.markDirty();
                        handleItemOption(w2.getParent(), listData, selectedText);
                    }
                } else if (screenType == 17) {
                    Item3 target = (Item3) listData;
                    if (b == null || target == null) {
                        w2.markDirty();
                        return;
                    }
                    Item3 current = b.getCurrentItem();
                    Player2 owner = b.getPlayer();
                    byte slotType = (byte) b.pageSize;
                    if (selectedText.equals(Strings.getText(4))) {
                        w2.markDirty();
                    } else if (selectedText.equals(Strings.getText(152))) {
                        ActionDispatcher2.appraise(p, owner, target, w2);
                    } else if (selectedText.equals(Strings.getText(153))) {
                        // Appraisal changes local state only after the request is sent; if the
                        // send fails, nothing is changed or shown.
                        if (Network.sendSimple(Network.newAppraiseRequest(slotType, target.templateId, target.uniqueId, true))) {
                            String result = ColorText.colorize("K\u1ebft qu\u1ea3 gi\u00e1m \u0111\u1ecbnh ", 65280)
                                    + "\n" + Item3.compare(current, target, (byte) 1);
                            if (slotType == 1) {
                                // A slot type of 1 swaps the item in the owner's equipment and
                                // notifies the parent; any other type copies the target's data
                                // into the current item in place.
                                owner.equipment.replaceItem(current, target.templateId);
                                if (p != null) {
                                    p.notifyHandler(50);
                                }
                            } else {
                                current.copyFrom(target);
                            }
                            Screen.showAppraiseResult(p, target, owner, w2, current, 2, result);
                        }
                    }
                } else if (screenType == 50) {
                    Item3 gem = (Item3) selectedItem;
                    Item3 equip = (Item3) w2.getUserData();
                    if (gem == null) {
                        w2.markDirty();
                        return;
                    }
                    ActionDispatcher2.combineItems(gem, equip, w2);
                } else if (screenType == 1) {
                    Item3 gem = (Item3) selectedItem;
                    Item3 equip = (Item3) w2.getUserData();
                    if (gem == null) {
                        if (selectedText.equals("Thay b\u1ea3o th\u1ea1ch")) {
                            ActionDispatcher2.replaceGem(equip, p);
                        }
                        w2.markDirty();
                        return;
                    }
                    // The confirmation appears only for equipment whose last inlay failed; a
                    // dialog result of 20 cancels, and any other result goes ahead.
                    if (!equip.isInlayFailed() || Screen.runDialogWithIcon(Strings.getText(1),
                            Formatter.formatArgs("Mi \u0111\u1ed3ng \u00fd kh\u1ea3m n\u1ea1m sao? \nThu\u1ed9c t\u00ednh b\u1ea3o th\u1ea1ch hi\u1ec7n t\u1ea1i: \n%U",
                                    ColorText.colorize(equip.getGemText(true), 65280) + "\n"
                                            + ColorText.colorize("Trang b\u1ecb n\u00e0y l\u1ea7n tr\u01b0\u1edbc kh\u1ea3m th\u1ea5t b\u1ea1i, n\u1ebfu ti\u1ebfp t\u1ee5c kh\u1ea3m s\u1ebd x\u00f3a thu\u1ed9c t\u00ednh kh\u1ea3m l\u00fac tr\u01b0\u1edbc, t\u00ednh to\u00e1n l\u1ea1i",
                                            16711680)), 6) != 20) {
                        StringBuffer buffer = new StringBuffer();
                        ActionDispatcher2.appendInlayInfo(ActionDispatcher2.player, equip, gem, buffer);
                        Screen.showPlayerText(w2, ActionDispatcher2.player, buffer.toString(), false);
                        Screen.showItemActions(Screen.getByType(4), ActionDispatcher2.player, equip, false);
                        Screen.applyContact(Screen.getByType(2), (Object) ActionDispatcher2.player, false);
                    }
                } else if (screenType == 0) {
                    if (listData instanceof Object[]) {
                        Object[] shop = (Object[]) listData;
                        w2.markDirty();
                        if (selectedText.equals(Strings.getText(125))) {
                            if (p == null) return;
                            PageBrowser w2shop = (PageBrowser) p.getUserData();
                            if (w2shop != null) {
                                // The item is added to and then removed from the shop browser
                                // before the list refreshes; the order is kept as written.
                                w2shop.addItem((Item3) shop[0]);
                                w2shop.removeItem((Item3) shop[0]);
                                refreshList(p, Strings.getText(114));
                            }
                        } else if (selectedText.equals(Strings.getText(23))) {
                            Item3 equip = (Item3) shop[0];
                            int[] fusion = (int[]) shop[1];
                            // The int array from the list data must hold at least three entries,
                            // since index 2 is passed as its own argument.
                            Card2.processTrade(w2.getParent(), equip, fusion[2], fusion);
                        }
                    }
                } else if (screenType == 23) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        openFeature(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 24) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        int featureId = ((Integer) selectedItem).intValue();
                        // The negative ids -10, -11 and -12 map to fixed feature ids; any other
                        // value opens the city entry of that id.
                        if (featureId == -10) {
                            openFeature(p, 30110);
                        } else if (featureId == -11) {
                            openFeature(p, 902);
                        } else if (featureId == -12) {
                            openFeature(p, 903);
                        } else {
                            City.openById(featureId);
                        }
                    }
                } else if (screenType == 25) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        selectEntry(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 26) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        selectMode26(p, (Integer) selectedItem);
                    }
                } else if (screenType == 28) {
                    if (!(selectedItem instanceof Integer)) {
                        w2.markDirty();
                    } else {
                        switch ((Integer) selectedItem) {
                            case 11185:
                                ActionDispatcher2.doFusion(p, w2);
                                break;
                            case 11186:
                                ActionDispatcher2.receiveFusedItem(p, w2, (byte) 0);
                                break;
                            case 11188:
                                ActionDispatcher2.receiveFusedItem(p, w2, (byte) 1);
                                break;
                            case 11189:
                                ActionDispatcher2.receiveFusedItem(p, w2, (byte) 2);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screenType == 29) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        int idx = ((Integer) selectedItem).intValue();
                        if (idx == 1) {
                            ActionDispatcher2.requestMarriage();
                        }
                    }
                } else if (screenType == 30 || screenType == 31) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        selectMode30(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 53 || screenType == 54) {
                    w2.markDirty();
                    if (selectedItem instanceof Integer) {
                        selectMode53(p, ((Integer) selectedItem).intValue());
                    }
                } else if (screenType == 27) {
                    if (!(selectedItem instanceof Item3) || p == null || b == null) {
                        w2.markDirty();
                        return;
                    }
                    Item3 item = (Item3) selectedItem;
                    // Mode 27 needs two selections of the same row: the first shows the fusion
                    // warning, and a repeated selection applies the item.
                    if (listWidget.selectedIndex != listWidget.lastIndex) {
                        Screen.setWindowText(w2, ActionDispatcher2.fusionWarning(item));
                        return;
                    }
                    ActionDispatcher2.applyItemTo(p, b.getReader(), item);
                    w2.markDirty();
                } else if (screenType == 32) {
                    if (selectedItem instanceof Integer && p != null) {
                        w2.markDirty();
                        selectMode32(p, ((Integer) selectedItem).intValue());
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 33) {
                    if (!(selectedItem instanceof int[])) {
                        w2.markDirty();
                    } else {
                        Item2.applyIds(w2, (int[]) selectedItem);
                        w2.markDirty();
                    }
                } else if (screenType == 34) {
                    if (selectedItem instanceof Integer) {
                        Item2.setActiveId(((Integer) selectedItem).intValue());
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 57) {
                    if (selectedItem instanceof Integer) {
                        selectMode57(p, (Integer) selectedItem);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 58) {
                    if (selectedItem instanceof Integer) {
                        selectMode58(p, (Integer) selectedItem);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 35) {
                    if (selectedItem instanceof Integer && p != null) {
                        Item2.applyRecipe(p, ((Integer) selectedItem).intValue());
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 36) {
                    // Lucky draw: confirm the cost, send the request and show the result
                    if (!(selectedItem instanceof Integer) || p == null) {
                        w2.markDirty();
                        return;
                    }
                    int drawType = (Integer) selectedItem;
                    Screen drawScreen = w2;
                    // A session that is not ready returns without marking the screen dirty, so the
                    // draw list stays open.
                    if (!SessionState.checkReady()) {
                        return;
                    }
                    Screen drawParent = drawScreen.getParent();
                    // Draw type 0 and a missing parent do nothing; types other than 2 and 3 skip
                    // the cost prompt and send the request directly.
                    if (drawScreen != null && drawType != 0 && drawParent != null) {
                        PageBrowser drawBrowser;
                        LuckDraw luck;
                        if ((drawBrowser = drawParent.getWindowData()) == null
                                || (luck = drawBrowser.getLuckDraw()) == null) {
                            return;
                        }
                        switch (drawType) {
                            case 2:
                                if (Screen.runDialogWithIcon(Strings.getText(15),
                                        Formatter.formatArgs("Ti\u1ebfp t\u1ee5c thao t\u00e1c b\u1ea1n c\u1ea7n chi %U, \u0111\u1ed3ng \u00fd kh\u00f4ng?",
                                                ColorText.colorize(new StringBuffer().append(Unit.getCurrencyLabel(12))
                                                        .append(luck.firstCost).toString(), 16711680)),
                                        3) != 20) {
                                    // Type 2 uses the first cost as the first canAfford argument
                                    // and type 3 the second cost as the third; a dialog result of
                                    // 20 cancels either one.
                                    if (!Unit.canAfford(0, luck.firstCost, 0)) {
                                        return;
                                    }
                                    break;
                                }
                                return;
                            case 3:
                                if (Screen.runDialogWithIcon(Strings.getText(15),
                                        Formatter.formatArgs("Ti\u1ebfp t\u1ee5c thao t\u00e1c b\u1ea1n c\u1ea7n chi %U, \u0111\u1ed3ng \u00fd kh\u00f4ng?",
                                                ColorText.colorize(new StringBuffer().append(Unit.getCurrencyLabel(13))
                                                        .append(luck.secondCost).toString(), 16711680)),
                                        3) != 20 && Unit.canAfford(0, 0, luck.secondCost)) {
                                    break;
                                }
                                return;
                            default:
                                break;
                        }
                        NetworkPacketBase request = new NetworkPacketBase(11063);
                        request.write((byte) drawType);
                        NetworkPacketBase reply;
                        if (!Network.sendSimple(request) || (reply = Network.getCurrentRequest()) == null) {
                            return;
                        }
                        // A negative status carries an error string; otherwise a count follows,
                        // and the result fields are read only when the count is positive, in this
                        // fixed order.
                        short status = reply.readShort();
                        if (status >= 0) {
                            int count = reply.readInt();
                            if (count > 0) {
                                int oldNumber = reply.readInt();
                                int newNumber = reply.readInt();
                                byte triesToday = reply.readByte();
                                byte triesLeft = reply.readByte();
                                boolean hasBonus = reply.readBoolean();
                                String bonusText = "";
                                if (hasBonus) {
                                    bonusText = Formatter.formatArgs("\nPh\u1ea7n th\u01b0\u1edfng th\u1ea7n b\u00ed nh\u1eadn \u0111\u01b0\u1ee3c: %U",
                                            Network.readRewardText(reply, 2));
                                }
                                String triesText = "";
                                if (triesLeft > 0) {
                                    triesText = "\n" + Formatter.formatArgs(" Ti\u1ebfp t\u1ee5c th\u1eed /c00ff00%U/p l\u1ea7n s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng th\u1ea7n b\u00ed ",
                                            triesLeft + "");
                                }
                                String oldText = "Kh\u00f4ng";
                                // An old number of 0 is shown as a word instead of the digit.
                                if (oldNumber != 0) {
                                    oldText = oldNumber + "";
                                }
                                int color = 65280;
                                // The new number is drawn in red when it is lower than the old one
                                // and in green otherwise; for example, old 7 and new 3 gives red.
                                if (oldNumber > newNumber) {
                                    color = 16711680;
                                }
                                Screen.createErrorWindow(Formatter.formatArgs("S\u1ed1 c\u0169: %U \n S\u1ed1 m\u1edbi:  %U\n  H\u00f4m nay mi \u0111\u00e3 th\u1eed v\u1eadn may %U l\u1ea7n",
                                        new String[]{oldText,
                                                ColorText.colorize(newNumber + "", color),
                                                triesToday + ""}) + triesText + bonusText);
                                // After a result the browser is invalidated and the parent
                                // refreshed before the draw is shown again, so the redraw uses
                                // fresh data.
                                drawBrowser.invalidate();
                                Screen.refresh(drawParent);
                                drawBrowser.getLuckDraw().show(drawScreen, true);
                            }
                            return;
                        }
                        Screen.createErrorWindow(reply.readString());
                    }
                } else if (screenType == 37) {
                    if (selectedItem instanceof Integer && p != null) {
                        selectMode37(p, ((Integer) selectedItem).intValue());
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 41) {
                    if (selectedItem instanceof Integer && p != null) {
                        int choice = (Integer) selectedItem;
                        PageBrowser owner;
                        Achievement achievement;
                        if (p != null && (owner = p.getWindowData()) != null
                                && (achievement = owner.getAchievement()) != null) {
                            NetworkPacketBase request = new NetworkPacketBase(16007);
                            // The request carries the achievement index and then the choice as a
                            // byte; the reply string is shown as is.
                            request.write(achievement.index);
                            request.write((byte) choice);
                            NetworkPacketBase reply;
                            if (Network.sendSimple(request) && (reply = Network.getCurrentRequest()) != null) {
                                Screen.createErrorWindow(reply.readString());
                            }
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 40) {
                    if (!(selectedItem instanceof Integer)) {
                        w2.markDirty();
                    } else {
                        ((Integer) selectedItem).intValue();
                        w2.markDirty();
                    }
                } else if (screenType == 42) {
                    if (listData instanceof Object[] && p != null) {
                        Object[] os = (Object[]) listData;
                        Unit unit = (Unit) os[0];
                        UnitItem unitItem = (UnitItem) os[1];
                        if (selectedText.equals(Strings.getText(52))) {
                            UnitItem.select(unit, unitItem, p);
                        } else if (selectedText.equals(Strings.getText(209))) {
                            UnitItem.open(unit, p);
                        } else if (selectedText.equals(Strings.getText(210))) {
                            UnitItem.remove(unit, p);
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 43) {
                    if (listData instanceof Object[] && p != null) {
                        Object[] os = (Object[]) listData;
                        Unit unit = (Unit) os[0];
                        GreetingCard card = (GreetingCard) os[1];
                        if (selectedText.equals("Xem thi\u1ec7p \u0111\u00e3 c\u00f3")) {
                            openMenu(w2, 11036, unit);
                        } else if (selectedText.equals("T\u1ea1o l\u1ea1i thi\u1ec7p") && card.canRecreate()) {
                            Screen.recreateCard(unit, card);
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 44) {
                    if (listData instanceof Object[] && p != null && !selectedText.equals(Strings.getText(4))) {
                        Object[] os = (Object[]) listData;
                        Action.handleOption((Player2) os[0], (Action) os[1], w2, selectedText);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 45) {
                    if (listData instanceof Object[] && !selectedText.equals(Strings.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.handleUnitOption(selectedText, w2, (UnitInfo) os[1], (Vector) os[2],
                                (Vector) os[3], (Item3) os[4]);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 46) {
                    if (listData instanceof Object[] && !selectedText.equals(Strings.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.applyUnitOption(selectedText, (UnitInfo) os[0], (Item3) os[1]);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 47) {
                    if (selectedItem instanceof Integer && p != null) {
                        selectMode47(p, ((Integer) selectedItem).intValue(), null);
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 48) {
                    if (listData instanceof Object[] && !selectedText.equals(Strings.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.selectUnitOption((UnitInfo) os[0], (Item3) os[1], selectedText);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 49) {
                    if (listData instanceof Object[] && p != null && !selectedText.equals(Strings.getText(4))) {
                        Object[] os = (Object[]) listData;
                        ActionDispatcher2.applyItemOption(w2, (Item3) os[0], selectedText, (Player2) os[1]);
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 51) {
                    if (!(listData instanceof Offer) || p == null || selectedText.equals(Strings.getText(4))) {
                        w2.markDirty();
                        return;
                    }
                    if (selectedText.equals("N\u1ea1p th\u1ebb ")) {
                        Screen.openRecharge();
                        w2.markDirty();
                        return;
                    }
                    if (selectedText.equals(Strings.getText(67))) {
                        Offer.open(p, (Offer) listData);
                        w2.markDirty();
                        return;
                    }
                    if (selectedText.equals(Strings.getText(185))) {
                        ((Offer) listData).show(p, true);
                    }
                } else if (screenType == 52) {
                    if (listData instanceof Reward && p != null && !selectedText.equals(Strings.getText(4))) {
                        Reward reward = (Reward) listData;
                        if (selectedText.equals(Strings.getText(157))) {
                            p.markDirty();
                            Reward.claim(reward.id, reward.count);
                        }
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 55) {
                    if (selectedItem instanceof Member && p != null && !selectedText.equals(Strings.getText(4))) {
                        Member member = (Member) selectedItem;
                        Screen target = p;
                        if (p != null && member != null) {
                            // The field order here (group, slot, session, member) must match what
                            // the server reads; the reply holds the unit info followed by level
                            // and rank.
                            NetworkPacketBase request = new NetworkPacketBase(11511);
                            request.write(member.groupId);
                            request.write(member.slot);
                            request.write(ActionDispatcher2.sessionId);
                            request.write(member.memberId);
                            NetworkPacketBase reply;
                            if (Network.sendSimple(request) && (reply = Network.getCurrentRequest()) != null) {
                                // A fresh UnitInfo is read on every selection, replacing any
                                // earlier info the member held.
                                member.info = new UnitInfo(null);
                                UnitInfo.read(reply, member.info);
                                short level = reply.readShort();
                                byte rank = reply.readByte();
                                if (member.info != null) {
                                    member.info.level = level;
                                    member.info.rank = rank;
                                    member.info.ownerId = member.memberId;
                                    member.info.update();
                                    Screen.showUnitPanel(member.info, target, (byte) 4);
                                }
                            }
                        }
                        w2.markDirty();
                    } else {
                        w2.markDirty();
                    }
                } else if (screenType == 59) {
                    if (!(selectedItem instanceof Slot) || p == null || selectedText.equals(Strings.getText(4))) {
                        w2.markDirty();
                        return;
                    }
                    SlotView.open(p, (Slot) selectedItem);
                    w2.markDirty();
                }
                return;
            }
            case 16:
                handleScreen16(screen, event);
                return;
            case 18:
                handleScreen18(screen, event);
                return;
            case 21:
                return;
            case 35:
                handleScreen35(screen, event);
                return;
            case 36:
                handleScreen36(screen, event);
                return;
            case 37:
                handleScreen37(screen, event, (ActionContext) null);
                return;
            case 41:
                return;
            case 42:
                handleScreen42(screen, event);
                return;
            case 43:
                handleScreen43(screen, event);
                return;
            case 44:
                handleScreen44(screen, event);
                return;
            case 46:
                handleScreen46(screen, event);
                return;
            case 54:
                handleScreen54(screen, event);
                return;
            case 55:
                handleScreen55(screen, event);
                return;
            case 60:
                handleScreen60(screen, event);
                return;
            case 61:
                handleScreen61(screen, event);
                return;
            case 63:
                handleScreen63(screen, event);
                return;
            case 64:
                handleScreen64(screen, event);
                return;
            case 66:
                handleScreen66(screen, event);
                return;
            case 68:
            case 207:
                handleScreen68(screen, event);
                return;
            case 72:
                handleScreen72(screen, event);
                return;
            case 73:
                handleScreen73(screen, event);
                return;
            case 74:
                handleScreen74(screen, event);
                return;
            case 76:
                handleScreen76(screen, event);
                return;
            case 79:
                handleScreen79(screen, event);
                return;
            case 81:
                handleScreen81(screen, event);
                return;
            case 82:
                handleScreen82(screen, event);
                return;
            case 83:
                handleScreen83(screen, event);
                return;
            case 84:
                handleScreen84(screen, event);
                return;
            case 85:
                handleScreen85(screen, event);
                return;
            case 86:
                handleScreen86(screen, event);
                return;
            case 87:
                handleScreen87(screen, event);
                return;
            case 88:
                handleScreen88(screen, event);
                return;
            case 89:
                handleScreen89(screen, event);
                return;
            case 90:
                handleScreen90(screen, event);
                return;
            case 91:
                handleScreen91(screen, event);
                return;
            case 92:
                handleScreen92(screen, event);
                return;
            case 93:
                handleScreen93(screen, event);
                return;
            case 94:
                handleScreen94(screen, event);
                return;
            case 95:
                handleScreen95(screen, event);
                return;
            case 96:
                handleScreen96(screen, event, (ActionContext) null);
                return;
            case 97:
                handleScreen97(screen, event);
                return;
            case 98:
                handleScreen98(screen, event);
                return;
            case 102:
                handleScreen102(screen);
                return;
            case 103:
                handleScreen103(screen, event);
                return;
            case 104:
                handleScreen104(screen, event);
                return;
            case 107:
                handleScreen107(screen, event);
                return;
            case 111:
                handleScreen111(screen, event);
                return;
            case 112:
                handleScreen112(screen, event);
                return;
            case 113:
                return;
            case 114:
                handleScreen114(screen, event);
                return;
            case 115:
                handleScreen115(screen, event);
                return;
            case 116:
                handleScreen116(screen, event);
                return;
            case 117:
                handleScreen117(screen, event);
                return;
            case 118:
                handleScreen118(screen, event);
                return;
            case 120:
                handleScreen120(screen, event);
                return;
            case 121:
                handleScreen121(screen, event);
                return;
            case 122:
                handleScreen122(screen, event);
                return;
            case 123:
                handleScreen123(screen, event);
                return;
            case 124:
                handleScreen124(screen, event);
                return;
            case 125:
                handleScreen125(screen, event);
                return;
            case 126:
                handleScreen126(screen, event);
                return;
            case 128:
                handleScreen128(screen, event);
                return;
            case 129:
                // Unlike the other cases this one breaks instead of returning; since nothing
                // follows the switch, the effect is the same.
                handleScreen129(screen, event);
                break;
            case 130:
                handleScreen130(screen, event);
                return;
            case 131:
                handleScreen131(screen, event);
                return;
            case 132:
                handleScreen132(screen, event);
                return;
            case 133:
                handleScreen133(screen, event);
                return;
            case 135:
                handleScreen135(screen, event);
                return;
            case 136:
                handleScreen136(screen, event);
                return;
            case 140:
                handleScreen140(screen, event);
                return;
            case 141:
                handleScreen141(screen, event);
                return;
            case 143:
                handleScreen143(screen, event);
                return;
            case 200:
                handleScreen200(screen, event);
                return;
            case 201:
                handleScreen201(screen, event);
                return;
            case 202:
                handleScreen202(screen, event);
                return;
            case 203:
                handleScreen203(screen, event);
                return;
            case 204:
                handleScreen204(screen, event);
                return;
            case 205:
                handleScreen205(screen, event);
                return;
            case 206:
                handleScreen206(screen, event);
                return;
            case 208:
                handleScreen208(screen, event);
                return;
            case 209:
                handleScreen209(screen, event);
                return;
            case 211: {
                Screen w2 = screen;
                int event211 = event;
                Widget menu;
                if (w2 != null && event211 == 0 && (menu = w2.getCurrentCell()) != null) {
                    int menuId = menu.getId();
                    switch (menuId) {
                        case 8:
                        case 9:
                            // Menu ids 8 and 9 open range 3..9, and ids 18 and 19 open range
                            // 10..19; every other id opens its menu with no screen or unit.
                            openRange(w2, 3, 9, menuId);
                            return;
                        case 18:
                        case 19:
                            openRange(w2, 10, 19, menuId);
                            return;
                        default:
                            openMenu((Screen) null, menuId, (Unit) null);
                            break;
                    }
                }
                return;
            }
            case 212: {
                Screen w3 = screen;
                Widget menu;
                if (event == 0 && (menu = w3.getCurrentCell()) != null) {
                    int menuId = menu.getId();
                    // All screens are closed before the menu opens, yet the closed screen is still
                    // passed to openMenu.
                    Screen.closeAll();
                    openMenu(w3, menuId, (Unit) null);
                }
                return;
            }
            case 213:
                handleScreen213(screen, event);
                return;
            case 214:
                handleScreen214(screen, event);
                return;
            case 215:
            case 217:
                handleScreen215(screen, event);
                return;
            case 216:
                handleScreen216(screen, event);
                return;
            default:
                break;
        }
    }

}
