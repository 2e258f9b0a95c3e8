package game3;
import java.util.Vector;

public final class ActionDispatcher implements CommandHandler {
    private static ActionDispatcher instance;

    /**
     * Only flags the screen for redraw; nothing is closed or released here, so any teardown must
     * happen elsewhere.
     */
    public final void close(Screen screen) {
        screen.markDirty();
    }

    /**
     * 元宝充值/领奖面板相关功能
     */
    // 获取成果内容
    public static void onAchievementAction(final Screen screen, final int actionId) {
        // 如果参数非法, 直接返回
        if (screen == null) {
            return;
        }
        PageBrowser userData = screen.getWindowData();
        if (userData == null) {
            return;
        }

        // The player is read from a shared static and is not null-checked; case 11608 dereferences
        // it, so it must be set before that button can be pressed.
        MapObject player = ActionDispatcher2.player;
        // The group is dereferenced without a null check, so the window data must always carry a
        // mapper when this panel is open.
        RecordEntry group = userData.getMapper();
        Vector entries = group.entries;
        RecordEntry highlightEntry = null;

        // Only the first entry is ever considered for claiming; an empty list leaves
        // highlightEntry null, which routes 11608 to the recharge prompt.
        if (!entries.isEmpty()) {
            highlightEntry = (RecordEntry) entries.elementAt(0);
        }

        switch (actionId) {
            case 11320:
                Screen.openAchievements();
                screen.markDirty();
                break;

            case 11610:	  // 激活序列号
                Screen.openCardRedeemScreen();
                screen.markDirty();
                break;

            // Three button ids share one refresh path and pass their own id through, so the
            // refresh can tell which tab was chosen.
            case 11603://领取成果元宝
            case 11611:
            case 11612:
                Screen.refreshRewardInfo(screen, actionId, true);
                break;

            case 11608:	 // 成果赠送元宝
                // The level gate runs first, so a player below group.tier never reaches the claim
                // or the recharge prompt; tier is also shown in the message.
                if (player.getStrength() < group.tier) {
                    Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Nhận thưởng cần đạt Lv %U", group.tier + ""));
                } else {
                    if (highlightEntry != null) {
                        // A claim needs group.id to reach the entry's amount and the amount to be
                        // positive; a zero-amount entry never claims and falls through to the
                        // recharge prompt. The isEmpty test is redundant once highlightEntry is
                        // non-null but harmless.
                        if (group.id >= highlightEntry.amount && !entries.isEmpty() && highlightEntry.amount > 0) {
                            // 请求领取成果元宝
                            if (Achievement.sendRequest(highlightEntry.kind, highlightEntry.rank)) {
                                // 从成果列表中删除已领取的成果
                                group.entries.removeElement(highlightEntry);
                                // 更新成果列表
                                Screen.refreshRewardInfo(screen, 0, false);
                            }
                            // This break leaves the switch whenever the claim conditions held,
                            // even if the request failed, so a failed claim never shows the
                            // recharge prompt.
                            break;
                        }
                    }
                    byte result;
                    // The dialog blocks until answered; only the result 10 (the first button)
                    // closes every window and opens card redemption, any other answer does
                    // nothing.
                    if ((result = Screen.runWaitDialog(TextTables.getText(15), "Hiện mi vẫn không thể nhận thành tựu nạp thẻ, có tiến hành nạp không?", "Có", "Không", 3)
                    ) == 10) {
                        Screen.closeAll();
                        Screen.openCardRedeemScreen();
                    }
                }
                break;

            case 11617:	 // 成果
                GridList grid;
                RecordEntry data = null;
                // Reads the selection from grid 11616; with no grid or no selection nothing
                // happens.
                if ((grid = screen.getInputCell(11616)) != null) {
                    if (grid.selected != null) {
                        data = (RecordEntry) grid.selected.getData();
                    }
                }
                if (data != null) {
                    // Active entries are claimed and the panel reloaded on success; inactive ones
                    // only show their reward item's coloured name and description, and only if a
                    // reward definition exists.
                    if (data.isActive()) {
                        boolean completed;
                        if (completed = Achievement.sendRequest(data.kind, data.rank)) {
                            RecordEntry.fetchAndApply(screen);
                        }
                    } else if (data.extraDef != null) {
                        Screen.createErrorWindow(ColorText.colorize(data.extraDef.name, GameData.getQualityColor(data.extraDef.quality)) + "\n" + data.extraDef.getFullDescription(null, -1, false));
                    }
                }
                break;
        }
    }

    /**
     * Only action 0 (a click) is handled; the id of the focused cell becomes the button id, and a
     * click with no focused cell is ignored.
     */
    private static void dispatchAchievementAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }
        // 选择操作
        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                onAchievementAction(screen, operate);
                break;
        }
    }

    /**
     * 序列号卡片
     */
    private static void dispatchCardAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;
        if (screen == null) {
            return;
        }

        // 选择操作
        switch (actionId) {
            case 0:   // 点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                PageBrowser userData;
                // The screen null test repeats the earlier guard; the window data must still be
                // present or the click is dropped.
                if (screen != null && (userData = screen.getWindowData()) != null) {
                    switch (operate) {
                        case 11502:			// 选中效果
                            Achievement card;
                            if ((card = findCard(screen)) != null) {
                                // The boolean picks between two info views: false for the select
                                // cell 11502, true for 11506 and 11513.
                                card.showInfo(screen, false);
                                return;
                            }
                            break;

                        case 11506:
                        case 11513:
                            if ((card = findCard(screen)) != null) {
                                card.showInfo(screen, true);
                                return;
                            }
                            break;

                        // Back and quit go to the shared command handler with no target object.
                        case 902:
                        case 903:// 返回/退出
                            handleCommand(screen, operate, (MapObject) null);
                            return;

                    }
                }
        }
    }

    /**
     * Returns the data of the selected cell in grid 11501, or null when the grid or selection is
     * missing; the cast assumes that grid holds Achievement data.
     */
    private static Achievement findCard(final Screen screen) {
        GridList grid;
        if ((grid = screen.getInputCell(11501)) != null) {
            if (grid.selected != null) {
                return (Achievement) grid.selected.getData();
            }
        }
        return null;
    }

    /**
     * 道具
     */
    private static void dispatchItemAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        // 如果参数非法, 直接返回
        if (screen == null) {
            return;
        }
        // 选择操作
        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleItemAction4(screen, operate);
                break;
        }
    }

    /**
     * Public so other panels can reuse it; the selected item comes from grid 11801 and may be
     * null, so only 11802 needs it.
     */
    public static void handleItemAction4(final Screen screen, final int operate) {
        Item3 def;
        // 检查参数是否非法
        if (screen == null) {
            return;
        }
        // 取当前道具
        def = null;
        GridList grid;
        if ((grid = screen.getInputCell(11801)) != null && grid.selected != null) {
            def = (Item3) grid.selected.getData();
        }
        // 选择操作
        switch (operate) {
            case 11802:	// 显示详细信息
                if (def != null) {
                    Item3 def2 = def;
                    // Type codes 41000 to 41019 inclusive get the combined effect text instead of
                    // the normal full description; for example 41019 counts and 41020 does not.
                    boolean isMount = 41000 <= def2.typeCode && def2.typeCode <= 41019;
                    if (isMount) {
                        Screen.createErrorWindow(def.getCombinedEffectText());
                    } else {
                        Screen.createErrorWindow(def.getFullDescription(null, -1, false));
                    }
                }
                break;
            case 11805:
                screen.markDirty();
                // Both arguments are null here; the screen is marked dirty first so it redraws
                // around what opens.
                Player2.openItemInfo((Item3) null, (Screen) null);
                break;
        }
    }

    /**
     * 宠物
     */
    private static void dispatchPetAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;
        if (screen == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handlePetAction2(screen, operate);
                break;
        }
    }

    /**
     * Each guard returns silently, so a missing player, inventory, grid 12101, window data or
     * queue makes every button, including the default, do nothing.
     */
    public static void handlePetAction2(final Screen screen, final int operate) {
        GridList grid;
        Player4 player;
        Inventory package2;
        PageBrowser userData;
        Candidate queue;

        if (screen == null) {
            return;
        }
        if ((player = ActionDispatcher2.player) == null) {
            return;
        }
        if ((package2 = player.inventory) == null) {
            return;
        }
        if ((grid = screen.getInputCell(12101)) == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        if ((queue = userData.getQueue()) == null) {
            return;
        }
        switch (operate) {
            case 12103:// 选中材料
                Candidate item;
                if ((item = findPet(screen)) != null) {
                    // Toggles the checked flag; the candidate is then added to the queue again
                    // whatever its new state, so the queue may hold the same candidate more than
                    // once.
                    if (item.checked) {
                        item.checked = false;
                    } else {
                        item.checked = true;
                    }
                    // Only acts when the queue already has a child list; a null list leaves the
                    // toggle applied but nothing refreshed.
                    if (queue.children != null) {
                        queue.addChild(item);
                        userData.setPendingItems(queue.children);
                        userData.setModel(queue);
                        Screen.refreshSelectionStatus(screen);
                        return;
                    }
                }
                break;
            case 12105:// 激活坐骑
                if ((item = findPet(screen)) != null) {
                    Item3 def;
                    // The mount is only built when the inventory still holds an item with the
                    // candidate's id; the return happens whether or not activation succeeds.
                    if ((def = package2.findItem(item.id)) != null) {
                        Pet mount;
                        (mount = new Pet(player)).itemData = def;
                        if (Pet.activate(mount)) {
                            Screen.sendPetAction(mount, screen, (byte) 4);
                        }
                    }
                    return;
                }
                break;
            case 12106:// 合成坐骑
                // Output id, quantity and costs are taken from the queue; model is the same object
                // under another name.
                short outputItemId = queue.itemId;
                byte quantity = queue.level;
                Candidate model = queue;
                short[] materialIds = null;
                String message = "";

                if (model.children != null && model.children.size() > 0) {
                    // The array has room for model.max ids; extra checked children are dropped,
                    // and unused slots stay 0. For example max 3 with 5 checked keeps the first 3.
                    materialIds = new short[model.max];
                    int i = 0;
                    Candidate child;
                    for (int k = 0; k < model.children.size(); k++) {
                        if ((child = (Candidate) model.children.elementAt(k)) != null) {
                            if (child.checked) {
                                if (i > model.max - 1) {
                                    break;
                                }
                                materialIds[i] = child.id;
                                i++;
                            }
                        }
                    }
                }
                Player4 player2;
                if ((player2 = ActionDispatcher2.player) == null) {
                    // With no player the confirmation text stays empty, yet the craft request is
                    // still sent below.
                    message = "";
                } else {
                    // A cost line is added only when that cost is positive, so free resources are
                    // left out of the message.
                    if (model.knb > 0) {
                        message = message + "KNB" + Candidate.formatValue(player2.knbStock, model.knb, 11) + "\n";
                    }
                    if (model.wood > 0) {
                        message = message + "Lá" + Candidate.formatValue(player2.woodStock, model.wood, 12) + "\n";
                    }
                    if (model.silver > 0) {
                        message = message + "Bạc" + Candidate.formatValue(player2.silverStock, model.silver, 13) + "\n";
                    }
                    if (model.children != null && model.children.size() > 0) {
                        Candidate child;
                        Vector items = new Vector();
                        // Sized to the child count, which bounds the number of distinct lines, so
                        // elementCount cannot overflow.
                        int[] counts = new int[model.children.size()];
                        String element2;
                        int elementCount = 0;
                        for (int k = 0; k < model.children.size(); k++) {
                            if ((child = (Candidate) model.children.elementAt(k)) != null) {
                                if (child.checked) {
                                    element2 = "/c" + Integer.toHexString(GameData.getQualityColor(child.level)) + child.name + "/p  " + ScreenUtil.fillPlaceholder(TextTables.getText(177), child.count + "");
                                    // Identical lines are merged and counted; for example two
                                    // checked children with the same name, quality and count give
                                    // one line ending in "× 2".
                                    if (!items.contains(element2)) {
                                        items.addElement(element2);
                                        counts[elementCount++] = 1;
                                        continue;
                                    }
                                    // Strings are unique in items, so lastIndexOf finds the single
                                    // matching slot.
                                    counts[items.lastIndexOf(element2)]++;
                                }
                            }
                        }
                        for (int k = 0; k < items.size(); k++) {
                            element2 = (String) items.elementAt(k);
                            message = message + element2 + " × " + counts[k] + "\n";
                        }
                    }

                    // The first placeholder gets the cost and material list, the second the
                    // model's description.
                    message = ScreenUtil.formatArgs(
                        "Chọn dùng: \n%U\n\n"
                            + "Sau khi hợp thành trân thú tài liệu sẽ biến mất, không trả lại.", new String[] { message, model.description });
                }

                boolean result;

                // materialIds is null when the model has no children; the craft call receives it
                // that way.
                if (result = Candidate.craft(outputItemId, quantity, materialIds, message, queue.knb, queue.wood, queue.silver, queue.flag)) {
                    screen.markDirty();
                }
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    private static Candidate findPet(final Screen screen) {
        GridList grid;
        if ((grid = screen.getInputCell(12101)) != null) {
            if (grid.selected != null) {
                return (Candidate) grid.selected.getData();
            }
        }
        return null;
    }

    /**
     * 登陆/退出
     */
    private static void dispatchSystemAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;
        if (screen == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                // Always true here since null was rejected above.
                if (screen != null) {
                    switch (operate) {
                        // The change-password button takes no action.
                        case 12203:// 修改密码
                            break;
                        case 5:// 返回角色选择
                            ActionDispatcher2.loginWithMode((byte) 2);
                            return;
                        case 12207:
                            ActionDispatcher2.addEffect(5);
                            break;
                        case 12206:// 返回游戏
                            ActionDispatcher2.loginWithMode((byte) 0);
                            return;
                        case 998:// 退出
                            ActionDispatcher2.confirmQuit();
                            return;
                        case 0:
                        default:
                            // Unlike the other panels, unknown buttons reach the shared handler
                            // with a null screen.
                            handleCommand((Screen) null, operate, (MapObject) null);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 融合宠物
     */
    private static void dispatchFusionAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }

        GridList grid;
        if ((grid = screen.getInputCell(12301)) == null) {
            return;
        }

        PageBrowser userData;

        // This guard reads getUserData while the handler reads getWindowData; both must be
        // non-null for a click to be handled.
        if ((userData = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleFusionAction(screen, operate);
                break;

        }
    }

    private static void handleFusionAction(
        Screen screen, int operate) {
        ItemEntry view2;
        PageBrowser userData;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        view2 = null;
        view2 = userData.getView();
        // 选择操作
        switch (operate) {
            case 12302: { // 选中效果
                // The records are refreshed before the selection is read, so the selection shown
                // is after the refresh.
                Screen.refreshRecords(screen);
                ItemEntry equip;
                if ((equip = findFusion(screen)) != null) {
                    if (equip.item != null) {
                        Screen.createErrorWindow(equip.item.label);
                        return;
                    }
                }
                break;
            }
            case 12306: {    // 激活
                ItemEntry equip;
                if ((equip = findFusion(screen)) != null) {
                    if (equip.item != null) {
                        Pet mount;
                        // The pet is rebuilt from the item code and given the entry's label before
                        // its state is refreshed, so the sent action carries the refreshed state.
                        if ((mount = Pet.load(equip.item.getItemCode())) != null) {
                            mount.label = equip.item.label;
                            mount.refreshState();
                            Screen.sendPetAction(mount, screen, (byte) 5);
                        }
                    }
                    // Returns once an entry is selected, even if it has no item or loading failed.
                    return;
                }
                break;
            }
            case 12307:// 切换面板
                ItemEntry.fillRoleChoice(screen, view2, screen.getCell(12307));
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    /**
     * Reads grid 12301; the cast assumes that grid holds ItemEntry data.
     */
    private static ItemEntry findFusion(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList grid;
        if ((grid = screen.getInputCell(12301)) != null) {
            if (grid.selected != null) {
                return (ItemEntry) grid.selected.getData();
            }
        }
        return null;
    }

    /**
     * 符文转化
     */
    private static void dispatchRuneAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }

        GridList grid;
        if ((grid = screen.getInputCell(12401)) == null) {
            return;
        }

        PageBrowser userData;

        if ((userData = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleRuneAction(screen, operate);
                break;
        }
    }

    private static void handleRuneAction(final Screen screen, int operate) {
        Equipment2 view2;
        PageBrowser userData;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }

        view2 = null;
        view2 = userData.getPresenter();
        // 选择操作
        switch (operate) {
            case 12402: {    // 选中效果
                Screen.refreshHandlers(screen);
                Equipment2 equip;
                if ((equip = findRune(screen)) != null) {
                    Screen.createErrorWindow(equip.text);
                    return;
                }
                break;
            }
            // Unlike the fusion panel this only shows the item description and sends nothing.
            case 12406:    // 激活
                Equipment2 equip;
                if ((equip = findRune(screen)) != null) {
                    if (equip.item != null) {
                        Screen.createErrorWindow(equip.item.getFullDescription(null, -1, false));
                    }
                    return;
                }
                break;
            case 12407:// 切换面板
                Equipment2.fillEquipment(screen, view2, screen.getCell(12407));
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    private static Equipment2 findRune(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList grid;
        if ((grid = screen.getInputCell(12401)) != null) {
            if (grid.selected != null) {
                return (Equipment2) grid.selected.getData();
            }
        }
        return null;
    }

    /**
     * 公会成员
     */
    private static void dispatchEquipAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }

        PageBrowser userData;
        if ((userData = (PageBrowser) screen.getUserData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleEquipAction(screen, operate);
                break;
        }
    }

    private static void handleEquipAction(final Screen screen, int operate) {
        GuildMember equip2;
        PageBrowser userData;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        equip2 = null;
        equip2 = userData.getModel();

        // 选择操作
        switch (operate) {
            // This button reuses the rune grid 12401 lookup, so it only shows text when that grid
            // exists on this screen.
            case 12402: {    // 选中效果
                Screen.refreshHandlers(screen);
                Equipment2 equip;
                if ((equip = findRune(screen)) != null) {
                    Screen.createErrorWindow(equip.text);
                    return;
                }
                break;
            }
            case 12509: { // 查看点选人的信息
                GuildMember equip;
                if ((equip = findEquip(screen)) != null) {
                    Screen.openPackLink(equip, screen);
                    return;
                }
                break;
            }
            case 12510: {        // 任命点选人的官职
                GuildMember equip;
                if ((equip = findEquip(screen)) != null) {
                    // The role change is sent with the member's current flag and id; no
                    // confirmation is asked.
                    GuildMember.changeRole(equip.flag,
                        equip.memberId);
                    return;
                }
                break;
            }
            case 12523:    // 查看团长的信息
                // The leader buttons use the window model rather than the grid selection, so they
                // work with nothing selected.
                if (equip2 != null && equip2.leader != null) {
                    Screen.openPackLink(equip2.leader, screen);
                    return;
                }
                break;
            case 12524:    // 任命团长的官职
                if (equip2 != null && equip2.leader != null) {
                    GuildMember.changeRole(equip2.leader.flag,
                        equip2.leader.memberId);
                    return;
                }
                break;
            case 12525:// 刷新公会数据
                GuildMember.fillRoleChoice(screen, equip2,
                    screen.getCell(12525));
                break;
            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }
    private static GuildMember findEquip(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList grid;
        if ((grid = screen.getInputCell(12501)) != null) {
            if (grid.selected != null) {
                return (GuildMember) grid.selected.getData();
            }
        }
        return null;
    }
    // 队伍按钮事件

    /**
     * 队伍
     */
    private static void dispatchQuestAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }
        PageBrowser userData;

        if ((userData = screen.getWindowData()) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleQuestAction2(screen, operate);
                break;
        }

    }

    private static void handleQuestAction2(final Screen screen, int operate) {
        PageBrowser userData;
        RankList rank;

        if (screen == null) {
            return;
        }
        if ((userData = screen.getWindowData()) == null) {
            return;
        }
        rank = userData.getRanking();

        // 选择操作
        switch (operate) {
            case 12604:    // 设置喊话
                if (rank != null) {
                    Screen.createErrorWindow(rank.footer);
                    return;
                }
                break;

            // Opens a text form and sends the broadcast with this list's flags and count.
            case 12605: {    // 发送广播
                if (rank != null) {
                    inputName(screen, rank);
                    return;
                }
                break;
            }

            case 12602: {    // 队伍成员
                RankList mapper;
                if ((mapper = getMember(screen)) != null) {
                    Screen.createErrorWindow(mapper.memberName + " : " + mapper.memberTitle);
                    return;
                }
                break;
            }

            case 0:
            default:
                handleCommand(screen, operate, (MapObject) null);
                break;
        }
    }

    private static void inputName(final Screen screen, final RankList instance) {
        // 显示输入框
        Packet values;
        ActionForm panel;
        String content;
        if (screen != null) {
            // The form blocks until closed; a null result means it was cancelled and nothing is
            // sent.
            if ((values = ActionForm.awaitDraft(panel = ActionForm.createSingleFieldForm(61, TextTables.getText(15),
                "<Nội dung>", "", 100, 0))) != null) {
                // Blank input is not sent.
                if (!MathUtil.isBlank(content = values.getText())) {
                    Packet request;
                    (request = new Packet(16013)).writeString(content);
                    request.write(instance.flags);
                    request.write(instance.count);
                    // A failed send returns quietly with no message.
                    if (!CmdSender.send(request)) {
                        return;
                    }
                    Packet out;
                    if ((out = CmdSender.getCurrentRequest()) != null) {
                        byte result = out.getResult();
                        String reason = out.getText();
                        // The server's text is shown whatever the result, and only a non-negative
                        // result refreshes the views.
                        Screen.createErrorWindow(reason);
                        if (result < 0) {
                            return;
                        }
                        PageBrowser windowData;
                        if ((windowData = screen.getWindowData()) != null) {
                            windowData.refresh();
                        }
                        Screen parent;
                        if ((parent = screen.getParent()) != null) {
                            PageBrowser windowData2;
                            (windowData2 = parent.getWindowData()).refresh();
                        }
                    }
                }
            }
        }
    }

    private static RankList getMember(final Screen screen) {
        if (screen == null) {
            return null;
        }
        GridList group;
        if ((group = screen.getInputCell(12601)) == null) {
            return null;
        }
        if (group.selected == null) {
            return null;
        }
        return (RankList) group.selected.getData();
    }

    /**
     * 佣兵
     */
    private static void dispatchMissionAction(final Screen parentScreen, final int actionId) {
        int operate;
        Screen screen = parentScreen;
        Widget cur = null;

        if (screen == null) {
            return;
        }
        if (screen.getWindowData() == null) {
            return;
        }

        GridList sellGroup;
        // Clicks are only handled when sell grid 12812 exists and window data is present.
        if ((sellGroup = screen.getInputCell(12812)) == null) {
            return;
        }

        switch (actionId) {
            case 0:   //点击
                cur = screen.getCurrentCell();
                if (cur == null) {
                    return;
                }
                operate = cur.getId();
                handleMenuCommand(screen, operate);
                break;
        }
    }


}
