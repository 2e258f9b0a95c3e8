/*
 * Routes button and list commands from several game screens to actions. Most screens pair a
 * private dispatch method with a handler: the dispatcher checks that the screen exists and that
 * the event is 0, reads the command id of the current component, and passes it on. Handlers read
 * the payload of the selected row in a fixed list id through small find helpers, often together
 * with the screen's Paginator view data. Some commands they do not handle go to handleCommand, and
 * the trade dispatcher forwards to dispatchUse. Reward, fusion and mail actions use the shared
 * AccountManager.player or server packets.
 */
package game2;
import java.util.Vector;

public final class ActionHandler implements Handler {

    private static ActionHandler instance;

    /**
     * The one instance method: it re-shows the given screen, like the handlers do after finishing
     * many commands.
     */
    public final void dismiss(ScreenBuilder screen) {
        screen.show();
    }

    /**
     * Reads the selected achievement from the Paginator binding and takes its first sub-item, or
     * null when there is none. A null screen or Paginator returns at once. Commands not listed
     * fall to the default and do nothing.
     */
    public static void handleAchievement(ScreenBuilder screen, int command) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;

        Entity player = AccountManager.player;
        PlayerData selectedAch = pager.getBinding();
        Vector subItems = selectedAch.subItems;
        PlayerData firstSubItem = null;
        // firstSubItem stays null for an empty vector, so the reward branch below is skipped and
        // the top-up prompt is shown instead.
        if(!subItems.isEmpty())
            firstSubItem = (PlayerData) subItems.elementAt(0);

        switch (command) {
            // Opens the achievements view and then re-shows this screen so it stays current.
            case 11320:
                ScreenBuilder.openAchievements();
                screen.show();
                return;
            case 11610: // Refill Cards
                ScreenBuilder.openCardTopUp();
                screen.show();
                return;
            case 11608: // Claim reward
                // The gate compares player.getHealth() with the achievement's state. For example,
                // with state 30 and a value of 25, the %U placeholder gets the text "30" and
                // nothing is claimed.
                if(player.getHealth() < selectedAch.state) {
                    ScreenBuilder.createError(GameUtil.fillPlaceholder("Nhận thưởng cần đạt Lv %U"
                            , new StringBuffer().append(selectedAch.state).append("").toString()));
                    return;
                }

                // The claim goes ahead only when a first sub-item exists, typeId is at least its
                // count, and the count is positive. For example, typeId 5 with count 3 goes on to
                // checkTitle, while count 0 falls through to the prompt.
                if(firstSubItem != null && selectedAch.typeId >= firstSubItem.count
                    && !subItems.isEmpty() && firstSubItem.count > 0) {

                    // On success the claimed sub-item is removed, so the next claim looks at the
                    // following one. The screen is then refilled with entry 0 in non-command mode.
                    if (Achievement.checkTitle(firstSubItem.slot, firstSubItem.rarity)) {
                        selectedAch.subItems.removeElement(firstSubItem);
                        ScreenBuilder.fillMarketEntry(screen, 0, false);
                    }
                    return;
                }

                // When the claim conditions fail, a two-choice message is shown. Only answer 10
                // clears all screens and opens card top-up; any other answer just returns.
                byte answer = ScreenBuilder.openMessage(GameStrings.getText(15)
                        , "Hiện mi vẫn không thể nhận thành tựu nạp thẻ, có tiến hành nạp không?"
                        , "Có", "Không", 3);
                if(answer == 10) {
                    ScreenBuilder.removeAll();
                    ScreenBuilder.openCardTopUp();
                }
                return;
            // These three commands share one path and pass their own id to fillMarketEntry with
            // the flag set to true.
            case 11603:
            case 11611:
            case 11612:
                ScreenBuilder.fillMarketEntry(screen, command, true);
                return;
            // Works on the row selected in list 11616. A missing list or selection leaves selected
            // as null and does nothing.
            case 11617: {
                ListView selectList = screen.getButton(11616);
                PlayerData selected = selectList != null && selectList.selectedItem != null
                        ? (PlayerData) selectList.selectedItem.getPayload() : null;
                if (selected != null) {
                    // For an active entry, PlayerData.refresh runs only after checkTitle succeeds.
                    // Otherwise the detail text is shown, and only when detail is present.
                    if(selected.isActive()) {
                        if(Achievement.checkTitle(selected.slot, selected.rarity)) {
                            PlayerData.refresh(screen);
                        }
                        return;
                    }

                    if (selected.detail != null) {
                        // The title color comes from the detail's grade, cast to int for the
                        // rarity color table.
                        String title = ColorText.colorize(selected.detail.name, GameTables.colorForRarity((int) selected.detail.grade));
                        ScreenBuilder.createError(new StringBuffer().append(title).append("\n").append(selected.detail.getFullText(null, -1, false)).toString());
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Only event 0 is acted on; any other event value is ignored.
     */
    private static void dispatchAchievement(ScreenBuilder screen, int event) {
        if (screen == null) return;
        if (event == 0) {
            Component source = screen.getCurrent();
            if (source == null) return;
            handleAchievement(screen, source.getCommandId());
        }
    }

    /**
     * Reads the top-up card selected in list 11501. Command 11502 shows it with false and
     * 11506/11513 with true. Commands 902/903 go to handleCommand with a null third argument, and
     * any other command does nothing because the switch has no default.
     */
    private static void dispatchTopup(ScreenBuilder screen, int event) {
        if (screen == null) return;
        if (event == 0) {
            Component source = screen.getCurrent();
            if (source == null) return;
            int command = source.getCommandId();

            ScreenBuilder copyScreen = screen;
            Paginator nap = copyScreen.getViewData();
            if(copyScreen == null || nap == null) return;

            switch (command) {
                case 11502:
                    Achievement ach = findTopupCard(copyScreen);
                    if(ach == null) return;
                    ach.show(copyScreen, false);
                    return;
                case 11506:
                case 11513:
                    ach = findTopupCard(copyScreen);
                    if (ach == null) return;
                    ach.show(copyScreen, true);
                    return;
                case 902:
                case 903:
                    handleCommand(copyScreen, command, null);
                    return;
            }
        }
    }

    /**
     * Returns null when list 11501 is missing or has no selection. Otherwise it casts the row
     * payload to Achievement.
     */
    private static Achievement findTopupCard(ScreenBuilder screen) {
        ListView itemList = screen.getButton(11501);
        if (itemList == null || itemList.selectedItem == null)
            return null;

        return (Achievement) itemList.selectedItem.getPayload();
    }

    /**
     * Only event 0 is forwarded; other events are ignored.
     */
    private static void dispatchItemUse(ScreenBuilder screen, int event) {
        if (screen == null) return;
        if (event == 0) {
            Component source = screen.getCurrent();
            if (source == null) return;
            handleItemUse4(screen, source.getCommandId());
        }
    }

    /**
     * The payload of list 11801 is read only when the list exists and has a selection; otherwise
     * the item is null.
     */
    public static void handleItemUse4(ScreenBuilder screen, int command) {
        if (screen == null) return;
        ListView sourceAction = screen.getButton(11801);
        Item2 item = (sourceAction != null && sourceAction.selectedItem != null ? (Item2) sourceAction.selectedItem.getPayload() : null);

        switch (command) {
            case 11802:
                if (item != null) {
                    // Item codes 41000 through 41019 inclusive show the effect summary, and others
                    // show the full text. For example, 41005 gets the summary and 41020 gets the
                    // full text.
                    if (41000 <= item.itemCode && item.itemCode <= 41019) {
                        ScreenBuilder.createError(item.getEffectSummary());

                    } else {
                        ScreenBuilder.createError(item.getFullText(null, -1, false));
                    }
                }
                return;
            // The screen is shown first and then the VIP info opens with null arguments. Commands
            // other than 11802 and 11805 are ignored.
            case 11805:
                screen.show();
                Character.showVipInfo(null, null);
                return;
        }
    }

    /**
     * Only event 0 reaches handleFusion.
     */
    private static void dispatchFusion(ScreenBuilder screen, int event) {
        if (screen == null) return;
        if (event == 0) {
            Component source = screen.getCurrent();
            if (source == null) return;
            handleFusion(screen, source.getCommandId());
        }
    }

    /**
     * Needs the player, the inventory, list 12101, the Paginator and its scroller Building. If any
     * is null the method returns before the switch, so even the default forwarding to
     * handleCommand does not happen.
     */
    public static void handleFusion(ScreenBuilder screen, int code) {
        if (screen == null) return;
        Piece player = AccountManager.player;
        if(player == null) return;

        Inventory bag = player.inventory;
        if(bag == null) return;

        ListView source = screen.getButton(12101);
        if(source == null) return;

        Paginator pager = screen.getViewData();
        if (pager == null) return;

        Building mainFusionData = pager.getScroller();
        if(mainFusionData == null) return;

        switch (code) {

            // The selected row's itemId is looked up in the bag and wrapped in a Beast for the
            // player. The store opens in mode 4 only when Beast.refresh returns true.
            case 12105:
                Building theChild = findFusionSlot(screen);
                if(theChild == null) return;

                Item2 item = bag.getItem((int) theChild.itemId);
                if(item == null) return;

                Beast sacrifice = new Beast(player);
                sacrifice.item = item;
                boolean answer = Beast.refresh(sacrifice);
                if(answer)
                    ScreenBuilder.openStoreWithMode(sacrifice, screen, (byte) 4);
                return;

            case 12103: // Toggle selection
                theChild = findFusionSlot(screen);
                if (theChild == null) return;

                if (theChild.checked) {
                    theChild.checked = false;
                } else {
                    theChild.checked = true;
                }

                // Without a children vector the flag is still flipped, but the pager is not
                // updated.
                if (mainFusionData.children != null) {
                    // The toggled row is added to the parent only if it is not already a child,
                    // then the pager is given the children and the scroller again so the list
                    // shows the new state.
                    if (!mainFusionData.children.contains(theChild))
                        mainFusionData.addChild(theChild);
                    pager.setItems(mainFusionData.children);
                    pager.setScroller(mainFusionData);
                    ScreenBuilder.refreshSelection(screen);
                }
                return;

            // Collects item ids from checked children in list order, up to slotCount of them. For
            // example, with slotCount 3 and five checked rows, only the first three ids are kept,
            // and with one checked row the other two entries stay 0. With no children, ids is
            // null.
            case 12106: // Hợp thành
                short catId = mainFusionData.category;
                byte lvl = mainFusionData.rarity;

                short[] ids;
                if (mainFusionData.children != null && mainFusionData.children.size() > 0) {
                    ids = new short[mainFusionData.slotCount];
                    int checked = 0;
                    for (int i = 0; i < mainFusionData.children.size(); i++) {
                        Building subData = (Building) mainFusionData.children.elementAt(i);
                        if (subData != null && subData.checked) {
                            // Once checked reaches slotCount the array is full and the loop stops.
                            if (checked > mainFusionData.slotCount - 1)
                                break;
                            ids[checked] = subData.itemId;
                            checked++;
                        }
                    }
                } else {
                    ids = null;
                }

                Building fusionDialog = mainFusionData;
                Piece fusionPlayer = AccountManager.player;
                // When there is no player, the confirmation text stays empty. Otherwise each
                // nonzero currency cost adds one line built from Building.formatCost using the
                // player's stock, the cost and a per-currency code.
                String costStr = "";
                if(fusionPlayer == null) costStr = "";
                else {
                    if (fusionDialog.knbCost > 0) costStr = new StringBuffer().append(costStr).append("KNB").append(Building.formatCost(fusionPlayer.knbStock, fusionDialog.knbCost, 11)).append("\n").toString();
                    if (fusionDialog.laCost > 0) costStr = new StringBuffer().append(costStr).append("Lá").append(Building.formatCost(fusionPlayer.laStock, fusionDialog.laCost, 12)).append("\n").toString();
                    if (fusionDialog.bacCost > 0) costStr = new StringBuffer().append(costStr).append("Bạc").append(Building.formatCost(fusionPlayer.bacStock, fusionDialog.bacCost, 13)).append("\n").toString();

                    // Checked children are grouped by their full display string, which is made of
                    // the rarity color, the label and the count text. subStrCount runs parallel to
                    // subStrList. For example, two checked rows with the same rarity, label and
                    // count give one line ending in "× 2".
                    if (fusionDialog.children != null) {
                        if (fusionDialog.children.size() > 0) {
                            Vector subStrList = new Vector();
                            // One slot per child is enough, because each child adds at most one
                            // new string.
                            int[] subStrCount = new int[fusionDialog.children.size()];
                            int subStrCounter = 0;

                            for (int    j = 0; j < fusionDialog.children.size(); j++) {
                                Building cbd = (Building) fusionDialog.children.elementAt(j);
                                if (cbd != null && cbd.checked) {
                                    String subItemName = new StringBuffer().append("/c").append(Integer.toHexString(GameTables.colorForRarity(cbd.rarity))).append(cbd.label).append("/p  ").append(GameUtil.fillPlaceholder(GameStrings.getText(177), new StringBuffer().append(cbd.count).append("").toString())).toString();
                                    if (!subStrList.contains(subItemName)) {
                                        subStrList.addElement(subItemName);
                                        subStrCount[subStrCounter] = 1;
                                        subStrCounter++;
                                    } else {
                                        // The strings in subStrList are unique, so lastIndexOf
                                        // finds the single matching entry and increments its
                                        // tally.
                                        subStrCount[subStrList.lastIndexOf(subItemName)]++;
                                    }
                                }
                            }
                            for (int j = 0; j < subStrList.size(); j++) {
                                String subItemStr = (String) subStrList.elementAt(j);
                                costStr = new StringBuffer().append(costStr).append(subItemStr).append(" × ").append(subStrCount[j]).append("\n").toString();
                            }
                        }
                    }

                    // The template gets an array of two values, the cost lines and the dialog's
                    // description, and the result becomes the confirmation text.
                    costStr = GameUtil.fillPlaceholder("Chọn dùng: \n%U\n\nSau khi hợp thành trân thú tài liệu sẽ biến mất, không trả lại.", new String[]{
                            costStr,
                           fusionDialog.description});
                }
                // tryBuild receives the raw costs and option along with the text. The screen is
                // re-shown only when it returns true.
                if(Building.tryBuild(catId, lvl, ids, costStr, mainFusionData.knbCost, mainFusionData.laCost, mainFusionData.bacCost, mainFusionData.option)) {
                    screen.show();
                }
                return;

            default:
                handleCommand(screen, code, null);
                return;
        }
    }

    /**
     * Returns the Building payload of the row selected in list 12101, or null when there is no
     * list or no selection.
     */
    private static Building findFusionSlot(ScreenBuilder screen) {
        ListView upgradeListButton = screen.getButton(12101);
        if(upgradeListButton == null || upgradeListButton.selectedItem == null) return null;
        return (Building) upgradeListButton.selectedItem.getPayload();
    }

    /**
     * Maps menu commands: 998 confirms quitting, 5 and 12206 log in with modes 2 and 0, 12207
     * queues event 5, and 12203 does nothing. Any other command goes to handleCommand with a null
     * screen.
     */
    private static void dispatchGameMenu(ScreenBuilder screen, int event) {
        if (screen == null) return;
        if (event == 0) {
            Component source = screen.getCurrent();
            if (source == null) return;
            int command = source.getCommandId();
            ScreenBuilder copy = screen;
            if (copy == null) return;

            switch (command) {
                case 998: // Exit
                    AccountManager.confirmQuit();
                    return;
                case 5:
                    AccountManager.loginAccount((byte) 2);
                    return;
                case 12203:
                    return;
                case 12206:
                    AccountManager.loginAccount((byte) 0);
                    return;
                case 12207:
                    AccountManager.queueEvent(5);
                    return;
                default:
                    handleCommand(null, command, null);
                    return;
            }
        }
    }

    /**
     * List 12301 and the screen's getData Paginator must both exist before the event check.
     * handleGem then reads getViewData on its own.
     */
    private static void dispatchGem(ScreenBuilder screen, int event) {
        if (screen == null) return;
        ListView gemList = screen.getButton(12301);
        if (gemList == null) return;
        Paginator pager = (Paginator) screen.getData();
        if (pager == null) return;
        if (event == 0) {
            Component source = screen.getCurrent();
            if (source == null) return;
            handleGem(screen, source.getCommandId());
        }
    }

    /**
     * The ItemList from pager.getPrinter is used only by command 12307. The other commands use the
     * list selection found by findGemSlot.
     */
    private static void handleGem(ScreenBuilder screen, int command) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;
        Object list = null;
        ItemList itemList = pager.getPrinter();

        switch (command) {
            case 12302:
                // The filter is refreshed before the selection is read, and the label is shown
                // only when the selected row has a selected entry.
                ScreenBuilder.refreshFilter(screen);
                ItemList targetGem = findGemSlot(screen);
                if(targetGem != null && targetGem.selected != null) {
                    ScreenBuilder.createError(targetGem.selected.label);
                }
                return;
            case 12306:
                targetGem = findGemSlot(screen);
                if(targetGem != null && targetGem.selected != null) {
                    // The Beast fetched by the selected id takes the list's label and is synced
                    // before the store opens in mode 5. A fetch that returns null does nothing.
                    Beast storePet = Beast.fetch(targetGem.selected.getId());
                    if(storePet != null) {
                        storePet.label = targetGem.selected.label;
                        storePet.sync();
                        ScreenBuilder.openStoreWithMode(storePet, screen, (byte) 5);
                    }
                }
                return;
            case 12307: // Show column
                ItemList.showColumns(screen, itemList, screen.getChildById(12307));
                return;
            default:
                handleCommand(screen, command, null);
                return;
        }
    }

    /**
     * Returns the ItemList payload of the row selected in list 12301, or null for a null screen, a
     * missing list or no selection.
     */
    private static ItemList findGemSlot(ScreenBuilder screen) {
        if (screen == null) return null;
        ListView row = screen.getButton(12301);
        if (row == null || row.selectedItem == null) return null;
        return (ItemList) row.selectedItem.getPayload();
    }

    /**
     * Needs list 12401 and the getData Paginator before the event is checked. Only event 0 reaches
     * handleRelic.
     */
    private static void dispatchRelic(ScreenBuilder screen, int event) {
        if (screen == null) return;
        ListView relicList = screen.getButton(12401);
        if (relicList == null) return;
        Paginator pager = (Paginator) screen.getData();
        if (pager == null) return;
        if (event == 0) {
            Component inner = screen.getCurrent();
            if (inner == null) return;
            handleRelic(screen, inner.getCommandId());
        }
    }

    /**
     * relicItem starts as the Paginator's getTimer value, which only command 12407 uses. Commands
     * 12402 and 12406 replace it with the list selection.
     */
    private static void handleRelic(ScreenBuilder screen, int command) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;

        Object none = null;
        Equipment relicItem = pager.getTimer();

        switch (command) {
            case 12402:
                ScreenBuilder.refreshThreads(screen);
                relicItem = findRelicSlot(screen);
                if(relicItem != null) {
                    ScreenBuilder.createError(relicItem.label);
                }
                return;
            case 12406:
                relicItem = findRelicSlot(screen);
                // The full-text message needs both a selected relic and its item.
                if(relicItem == null || relicItem.item == null)
                    return;
                ScreenBuilder.createError(relicItem.item.getFullText(null, -1, false));
                return;
            case 12407: { // Show column
                Component relicList = screen.getChildById(12407);
                Equipment.applyTo(screen, relicItem, relicList);
                return;
            }
            default:
                handleCommand(screen, command, null);
                return;
        }
    }

    /**
     * Returns the Equipment payload of the row selected in list 12401, or null when nothing is
     * selected.
     */
    private static Equipment findRelicSlot(ScreenBuilder screen) {
        if (screen == null) return null;
        ListView itemList = screen.getButton(12401);
        if (itemList == null || itemList.selectedItem == null) return null;
        return (Equipment) itemList.selectedItem.getPayload();
    }

    /**
     * Only the getData Paginator is required here; no list is checked before forwarding.
     */
    private static void dispatchRune(ScreenBuilder screen, int event) {
        if (screen == null) return;
        Paginator pager = (Paginator) screen.getData();
        if (pager == null) return;
        if (event == 0) {
            Component inner = screen.getCurrent();
            if (inner == null) return;
            handleRune(screen, inner.getCommandId());
        }
    }

    /**
     * runeItem starts as the Paginator's getKeyHandler value. Commands 12523 and 12524 act on its
     * parent, and 12525 passes it with button 12525. Commands 12509 and 12510 use the row selected
     * in list 12501 instead.
     */
    private static void handleRune(ScreenBuilder screen, int command) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;

        Object none = null;
        TreeRow runeItem = pager.getKeyHandler();

        switch (command) {
            case 12523:
                if (runeItem != null && runeItem.parent != null) {
                    ScreenBuilder.openDetailFrom(runeItem.parent, screen);
                }
                return;
            case 12524:
                if (runeItem != null && runeItem.parent != null) {
                    TreeRow.requestUpdate(runeItem.parent.grade, runeItem.parent.code);
                }
                return;
            case 12525:
                Component pinButton = screen.getChildById(12525);
                TreeRow.showColumns(screen, runeItem, pinButton);
                return;

            // Same steps as the relic handler's 12402: threads are refreshed and then the label of
            // the selection in list 12401 is shown.
            case 12402:
                ScreenBuilder.refreshThreads(screen);
                Equipment relicItem = findRelicSlot(screen);
                if(relicItem != null) {
                    ScreenBuilder.createError(relicItem.label);
                }
                return;
            case 12509:
                runeItem = findRuneSlot(screen);
                if(runeItem == null) {
                    return;
                }
                ScreenBuilder.openDetailFrom(runeItem, screen);
                return;

            case 12510:
                runeItem = findRuneSlot(screen);
                if(runeItem == null) {
                    return;
                }
                // The update request sends the selected row's grade and code.
                TreeRow.requestUpdate(runeItem.grade, runeItem.code);
                return;

            default:
                handleCommand(screen, command, null);
                return;
        }
    }

    /**
     * Returns the TreeRow payload of the row selected in list 12501, or null.
     */
    private static TreeRow findRuneSlot(ScreenBuilder screen) {
        if (screen == null) return null;
        ListView slotList = screen.getButton(12501);
        if (slotList == null || slotList.selectedItem == null) return null;
        return (TreeRow) slotList.selectedItem.getPayload();
    }

    /**
     * Needs the view Paginator. Only event 0 reaches handleMail2.
     */
    private static void dispatchMail(ScreenBuilder screen, int event) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;
        if (event == 0) {
            Component inner = screen.getCurrent();
            if (inner == null) return;
            handleMail2(screen, inner.getCommandId());
        }
    }

    /**
     * rowData comes from the Paginator's getServerList and serves commands 12604 and 12605.
     * Command 12602 reads the row selected in list 12601 instead.
     */
    private static void handleMail2(ScreenBuilder screen, int command) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;

        ServerList rowData = pager.getServerList();

        switch (command) {
            case 12604:
                if (rowData != null) {
                    ScreenBuilder.createError(rowData.note);
                }
                return;

            case 12602:
                ListView listProfileButton;
                ServerList serverList = screen == null ? null
                        : (listProfileButton = screen.getButton(12601)) != null && listProfileButton.selectedItem != null ? (ServerList) listProfileButton.selectedItem.getPayload() : null;
                if (serverList != null) {
                    ScreenBuilder.createError(new StringBuffer().append(serverList.title).append(" : ").append(serverList.detail).toString());
                }
                return;

            case 12605: // Reply
                if (rowData != null) {
                    ScreenBuilder replyScreen = screen;
                    ServerList replyItem = rowData;
                    InputDialog dialog;
                    Packet inputText;
                    String replyText;
                    // Waits for a single-field input dialog. The reply is sent only when the
                    // dialog returns a packet and its text is not blank.
                    if (replyScreen != null && (inputText = InputDialog.awaitSession(dialog = InputDialog.buildSingleField(61, GameStrings.getText(15), "<Nội dung>", "", 100, 0))) != null && !StringUtil.isBlank(replyText = inputText.getText())) {
                        // Packet 16013 carries the reply text, then the row's kind and then its
                        // id, in that order.
                        Packet pack = new Packet(16013);
                        pack.writeString(replyText);
                        pack.writeInt(replyItem.kind);
                        pack.writeInt(replyItem.id);
                        if (PacketFactory.sendAndWait(pack)) {
                            Packet reply = PacketFactory.getCurrent();
                            if (reply != null) {
                                // The state byte is read before the text, and the text is shown
                                // whatever the state. Only a state of 0 or more reloads this
                                // screen's list and the parent screen's list.
                                byte state = reply.readByte();
                                ScreenBuilder.createError(reply.getText());
                                if (state >= 0) {
                                    Paginator pagination = replyScreen.getViewData();
                                    if (pagination != null) {
                                        pagination.reload();
                                    }
                                    ScreenBuilder parent = replyScreen.getParent();
                                    if (parent != null) {
                                        Paginator parentPagination = parent.getViewData();
                                        parentPagination.reload();
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                return;

            default:
                handleCommand(screen, command, null);
                return;
        }
    }

    /**
     * Needs the view Paginator and list 12812 to exist. Only event 0 forwards the command to
     * dispatchUse.
     */
    private static void dispatchTrade(ScreenBuilder screen, int event) {
        if (screen == null) return;
        Paginator pager = screen.getViewData();
        if (pager == null) return;
        ListView targetPlayer = screen.getButton(12812);
        if (targetPlayer == null) return;

        if (event == 0) {
            Component inner = screen.getCurrent();
            if (inner == null) return;
            dispatchUse(screen, inner.getCommandId());
        }
    }
}
