package game3;
import java.util.Vector;

public final class ActionDispatcher implements CommandHandler {

    /** Instance dung chung cua ActionDispatcher */
    private static ActionDispatcher instance;

    /** Xu li lenh tren man hinh co danh sach 9001, chuyen lenh cho Battle. */
    private static void applyBuff(Screen screen, int cmd) {
        if (screen == null) {
            return;
        }
        PageBrowser pager = (PageBrowser) screen.getUserData();
        if (pager == null) {
            return;
        }
        Battle screen4 = pager.getWriter();
        if (screen4 == null) {
            return;
        }
        GridList grid = screen.getInputCell(9001);
        if (grid == null) {
            return;
        }

        // Read before the command switch, so the Battle handler gets the row that was selected
        // when the command arrived.
        int celId = grid.selectedIndex;

        switch (cmd) {
            case 0 -> { // Menu
                Widget menu = screen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                Battle.handleCommand(menu.getId(), screen4, celId);
            }
        }
    }

    /**
     * Xu li lenh tren man hinh co danh sach 9001, chuyen lenh cho Guild.
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void applyEquipEffect(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        PageBrowser gList = (PageBrowser) hScreen.getUserData();
        if (gList == null) {
            return;
        }
        Guild uScreen = (Guild) gList.getWriter();
        if (uScreen == null) {
            return;
        }
        GridList grid = hScreen.getInputCell(9001);
        if (grid == null) {
            return;
        }
        switch (action) {
            case 0 -> {
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                // The Guild handler gets no selection argument; the 9001 list only has to exist.
                Guild.handleCommand(menu.getId(), uScreen, null);
            }
        }
    }

    /**
     * Xu li man hinh cai dat: luu thiet lap (1), huy (119) hoac chon muc (0).
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleMenuAction(Screen hostScreen, int action) {
        if (hostScreen == null) {
            return;
        }
        PageBrowser gli = (PageBrowser) hostScreen.getUserData();
        if (gli == null) {
            return;
        }
        // pageSize on this screen holds the settings flags being edited, not a page count.
        int val = gli.pageSize;
        switch (action) {
            case 1 -> {
                MapObject pLayer = gli.getDataSource();
                if (pLayer != null) {
                    // Asks for confirmation only when the edited flags (pageSize) differ from the
                    // object's current ability flags. Saving unchanged settings skips the dialog
                    // and the request.
                    if (pLayer.getAbilityFlags() != val) {
                        byte result = Screen.runDialogWithIcon("Cái đặt", "Đồng ý cài đặt như vậy không?\n", 6);
                        // 10 is the dialog result that goes on to send the request; any other
                        // result leaves the flags as they are.
                        if (result == 10) {
                            PacketBuilder pktSocial = PacketFactory.newSellRequest(val);
                            boolean ok = PacketFactory.sendSimple(pktSocial);
                            if (ok) {
                                // Both PK states are read before setAbilityFlags overwrites the
                                // old flags. Reading wasPK after the write would always match
                                // isPK, and the tree would never refresh.
                                boolean isPK = MathUtil.hasBitFlag(0x10000000, val);
                                boolean wasPK = pLayer.hasAbility(0x10000000);
                                pLayer.setAbilityFlags(val);

                                // Runs after setAbilityFlags, so the saved data picks up the new
                                // flags.
                                SaveData.syncFromGame();

                                if (isPK != wasPK) {
                                    pLayer.refreshTree();
                                }

                                Screen.showMainMenu(Constants.mainMenu);

                            }
                        }
                    }
                }
                // With no data source the flags go straight to local SaveData. They are saved only
                // when they changed, so repeated saves skip the write.
                if (pLayer == null && SaveData.getFlags() != val) {
                    SaveData.setFlags(val);
                    SaveData.save();
                }
                // Runs on every save path, including a cancelled dialog or a failed send.
                hostScreen.markDirty();
            }
            case 119 -> { // Cancel
                Screen.setupScreenButtons(hostScreen, false);
                return;
            }
            case 0 -> { // Menu action - toggle settings
                Widget item = hostScreen.getCurrentCell();
                if (item == null) {
                    return;
                }
                int id = item.getId();
                switch (id) {
                    case 952 -> {
                        String desc = "/cffff00Lệnh trân thú/p\n"
                                + "Mở:  Truyền lệnh trân thú thủ công\n"
                                + "Đóng:  Trân thú tự động tấn công";
                        Screen.createWindowWithType(TextTables.getText(15), desc, 20, true);
                        return;
                    }
                    case 953 -> {
                        String desc = "/cffff00Hiện tên người/p\n"
                                + "Đơn giản:  Hiện tên người chơi mặc định\n"
                                + "Chi tiết:  Tên người chơi hiện rõ ràng/cff0000(Ảnh hưởng độ mượt)/p\n"
                                + "Đóng:  Không hiện tên người chơi/c00ff00(Mượt)/p\n"
                                + "/cffff00Bản đồ nhỏ/p\n"
                                + "Đơn giản:  Không hiện quái\n"
                                + "Đóng:  Không hiện bản đồ nhỏ/c00ff00(Mượt)/p\n"
                                + "/cffff00Hiện người chơi/p\n"
                                + "Đơn giản:  Chỉ hiện người chơi quanh mình\n"
                                + "Chi tiết:  Hiện toàn bộ/cff0000(Ảnh hưởng độ mượt)/p\n"
                                + " Đóng:  Không hiện người chơi khác/c00ff00(Mượt)/p\n"
                                + "/cffff00Bản đồ/p\n"
                                + "Mặc định:  Bản đồ đẹp\n"
                                + "Đơn giản:  Bản đồ đơn giản/c00ff00(Tiết kiệm lưu lượng, game mượt)/p\n"
                                + " Đóng:  Không hiện nguyên tố bản đồ/c00ff00(Tiết kiệm lưu lượng, game mượt)/p\n"
                                + "/cffff00Hình động/p\n"
                                + "Mặc định:  NPC phong phú,Hình động quái vật\n"
                                + "Đơn giản:  Hình động bản tiết kiệm/c00ff00(Tiết kiệm lưu lượng, game mượt)/p\n"
                                + "/cffff0Hình nhân vật/p\n"
                                + "Mặc định:  Nhiều hình đổi trang bị\n"
                                + "Đơn giản:  Tỉ lệ nhỏ, hình động tác đơn giản/c00ff00(Tiết kiệm bộ nhớ, game mượt)/p\n"
                                + "/cffff00Số người chơi/p\n"
                                + "Tất cả:  Tải mọi người chơi bản đồ\n"
                                + "50 hoặc 20 người:  Tải không quá 50 hoặc 20 người trên bản đồ (/c00ff00Tiết kiệm lưu lượng/p, /cff0000Nhưng ảnh hưởng tới tương tác/p)\n"
                                + "Nhiều người và cần xã giao, có thể thiết lập <Tất cả>, lúc khác nên thiết lập <50/20> người";
                        Screen.createWindowWithType(TextTables.getText(15), desc, 20, true);
                        return;
                    }
                    default -> {
                    }
                }
                // A cell whose child has id 240 only refreshes the buttons as enabled. pageSize is
                // left unchanged.
                if (item.getChild().getId() == 240) {
                    Screen.setupScreenButtons(hostScreen, true);
                    return;
                }

                // The selected id updates the working flag value, which is kept in pageSize until
                // the user saves with action 1.
                val = Screen.applyAttributeMask(val, id);

                gli.pageSize = val;

                Screen.setupScreenButtons(hostScreen, false);
            }
            default -> {
            }

        }
    }

    /**
     * Xu li lenh chon; muc 8703 lay lenh tu danh sach 8702.
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private void handleCraftAction(Screen hScreen, int action) {
        if (action == 119) {
            Screen.updateInfo(hScreen, false, false);
            return;
        }
        if (action == 0) {
            Widget menu1 = hScreen.getCurrentCell();
            if (menu1 == null) {
                return;
            }
            int id = menu1.getId();
            if (id == 8703) {
                Screen hScreen2 = hScreen;
                // The handler is notified before the 8702 selection is read.
                hScreen.notifyHandler(1);
                GridList qCat = hScreen2.getInputCell(8702);
                // The index array from 8702 is read by selectedIndex. The array must be at least
                // as long as the list, or the lookup throws.
                if (qCat == null || qCat.selected == null) {
                    return;
                }
                int[] validSkills = (int[]) qCat.getValue();
                if (validSkills != null) {
                    int selected = validSkills[qCat.selectedIndex];
                    // The chosen value is dispatched again as a command id with no target object.
                    handleCommand(hScreen2, selected, (MapObject) null);
                    hScreen2.markDirty();
                }
            } else {
                handleCommand(hScreen, id, (MapObject) null);
            }
        }
    }

    /**
     * Xu li lenh chon tren danh sach 8403, chuyen cho handleCardAction.
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleSocialCommand(Screen hostScreen, int action) {
        if (hostScreen == null) {
            return;
        }
        PageBrowser gli = (PageBrowser) hostScreen.getUserData();
        if (gli == null) {
            return;
        }
        GridList grid = hostScreen.getInputCell(8403);
        if (grid == null || grid.selected == null) {
            return;
        }
        // May be null. handleCardAction passes it on without checking it.
        MapObject pLayer = (MapObject) grid.selected.getValue();

        switch (action) {
            case 0 -> {
                Widget menu = hostScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                int id = menu.getId();
                // Locked ids are dropped before dispatch.
                if (gli.isActionLocked(id)) {
                    return;
                }
                handleCardAction(hostScreen, id, pLayer);
            }
        }
    }

    public static void handleCardAction(Screen hostScreen, int id, MapObject pLayer) {
        if (hostScreen == null) {
            return;
        }
        switch (id) {
            case 8407, 8408, 8409 -> {
                Photo.handleFilterCommand(hostScreen, id);
                return;
            }
            case 8402 -> {
                Player2.attachUnit(hostScreen, pLayer, 13);
                return;
            }

            case 8405 -> {
                // 8405 is routed as command 11038 on the same target.
                handleCommand(hostScreen, 11038, pLayer);
                return;
            }

            case 8406 -> {
                Photo.showFilterMenu(hostScreen.getWindowData(), hostScreen);
                return;
            }
        }
    }

    /**
     * Xu li man hinh binh luan (danh sach 8303).
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleCommentAction(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        PageBrowser hPane = hScreen.getWindowData();
        if (hPane == null) {
            return;
        }
        // 115 also goes to the parent screen, after this screen has returned to its first page.
        if (action == 115) {
            hPane.showFirstPage();
            if (hScreen.getParent() != null) {
                hScreen.getParent().notifyHandler(action);
            }
            return;
        }

        GridList gli = hScreen.getInputCell(8303);
        if (gli == null || gli.selected == null) {
            return;
        }
        MapObject pLayer = (MapObject) gli.selected.getValue();
        switch (action) {
            case 0 -> { // Menu
                Widget item = hScreen.getCurrentCell();
                if (item == null) {
                    return;
                }
                int id = item.getId();
                if (hPane.isActionLocked(id)) {
                    return;
                }
                switch (id) {
                    case 8302 -> {
                        if (pLayer != null) {
                            Screen.createConfirmWindow(
                                    ScreenUtil.fillPlaceholder("Bình luận của %U ", pLayer.getName()),
                                    pLayer.getDescription());
                        }
                        return;
                    }
                    case 11300 -> {
                        if (pLayer != null) {
                            Photo.showCommentDialog(pLayer, hPane.getBinder(), hScreen);
                        }
                        return;
                    }
                    default -> {
                        Photo.handleCommand(hScreen, id, hPane.getBinder(), hPane.getOwner());
                        return;
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Xu li danh sach 8602; muc 8608 chuyen sang phan tu ke tiep (quay vong).
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleCycleSelection(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        PageBrowser hPane = hScreen.getWindowData();
        if (hPane == null) {
            return;
        }
        MapObject pLayer = hPane.getOwner();
        if (pLayer == null) {
            return;
        }
        if (action == 115) {
            Screen.openSaleScreen(hScreen, false);
            return;
        }
        if (action == 50) {
            Screen.openSaleScreen(hScreen, true);
            return;
        }

        GridList retV = hScreen.getInputCell(8602);
        if (retV == null) {
            return;
        }
        Widget e = retV.selected;
        if (e == null) {
            return;
        }
        Photo h = (Photo) e.getValue();
        if (h == null) {
            return;
        }
        switch (action) {
            case 0 -> { // Menu
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }

                // Choosing the selected row itself re-renders that photo. Any other menu id falls
                // through to the switch.
                if (menu == e) {
                    if (Photo.refreshPhoto(h)) {
                        Screen.openSaleScreen(hScreen, false);
                    }
                    return;
                }
                int id = menu.getId();
                switch (id) {
                    case 8608 -> {
                        // Wraps around: on the last row (selectedIndex == size()-1) it goes back
                        // to 0, e.g. size 5 gives 3 -> 4 -> 0. This assumes the list is not empty;
                        // with size 0 the index stays 0 and selected may be null.
                        retV.selectedIndex = retV.selectedIndex < retV.size() - 1 ? retV.selectedIndex + 1 : 0;
                        // selectIndex must run before reading retV.selected, because selected is
                        // what gets refreshed next. Changing selectedIndex alone does not move
                        // selected.
                        retV.selectIndex(retV.selectedIndex);
                        // Unlike the first lookup, this value is not null-checked before
                        // refreshPhoto.
                        h = (Photo) retV.selected.getValue();
                        if (Photo.refreshPhoto(h)) {
                            Screen.openSaleScreen(hScreen, false);
                        }
                    }
                    default -> {
                        Photo.handleCommand(hScreen, id, hPane.getBinder(), pLayer);
                    }
                }
            }
        }
    }

    /**
     * Xu li lenh chon tren man hinh co danh sach 8502.
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleTradeAction2(Screen hScreen, int action) {
        PageBrowser hPane = (PageBrowser) hScreen.getUserData();
        if (hPane == null) {
            return;
        }
        Photo item = hPane.getBinder();
        MapObject pLayer = hPane.getOwner();
        GridList gli = hScreen.getInputCell(8502);
        if (gli == null) {
            return;
        }
        switch (action) {
            case 0 -> { // Menu
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }

                int id = menu.getId();
                switch (id) {
                    case 11308 -> {
                        return;
                    }
                    case 11222 -> {
                        hScreen.markDirty();
                        // The screen is marked dirty before the command runs, whatever the
                        // command's result. For other ids it is marked only when
                        // Photo.handleCommand reports success.
                        handleCommand(hScreen, id, pLayer);
                    }
                    default -> {
                        boolean success = Photo.handleCommand(hScreen, id, item, pLayer);
                        if (success) {
                            hScreen.markDirty();
                        }
                    }
                }
            }
        }
    }

    /**
     * Xu li danh sach 8201; muc 8205 doi pageSize giua 1 va 2.
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleToggleAction(Screen hostScreen, int action) {
        PageBrowser gli = (PageBrowser) hostScreen.getUserData();
        if (gli == null) {
            return;
        }
        GridList grid = hostScreen.getInputCell(8201);
        if (grid == null || grid.selected == null) {
            return;
        }
        Player2 pc = (Player2) grid.selected.getValue();

        // -1 matches no case, so any action other than 0 does nothing.
        int id = -1;
        if (action == 0) {
            Widget menu = hostScreen.getCurrentCell();
            if (menu == null) {
                return;
            }
            id = menu.getId();
            if (gli.isActionLocked(id)) {
                return;
            }
        }

        switch (id) {
            case 8202 -> {
                Player2.clearPlayer(pc);
                Screen.refresh(hostScreen);
            }
            case 8205 -> {
                // Toggles between 1 and 2. Any other starting value becomes 1. reset() then
                // reloads the page with the new size.
                gli.pageSize = gli.pageSize == 1 ? 2 : 1;
                gli.reset();
            }
            default -> {
            }
        }
    }

    /**
     * Xu li danh sach 8102 theo che do cua man hinh (0: nhiem vu, 1: bang xep hang).
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private void handleOptionSwitch(Screen hostScreen, int action) {
        PageBrowser listWindow = (PageBrowser) hostScreen.getUserData();
        if (listWindow == null) {
            return;
        }
        byte type = hostScreen.getMode();
        GridList gli = hostScreen.getInputCell(8102);
        if (gli == null) {
            return;
        }
        Widget panel = gli.selected;
        if (panel == null) {
            return;
        }
        Object obj = panel.getValue();
        if (obj == null) {
            return;
        }
        switch (action) {
            case 0 -> { // Menu
                if (type == 0) {
                    // Quest screen - show quest details
                    QuestInfo quest = (QuestInfo) obj;
                    Vector strs = new Vector();
                    if (quest.isLocked()) {
                        strs.addElement(TextTables.getText(146));
                    }
                    strs.addElement(TextTables.getText(4));
                    Screen.createTextWindow(quest.description, MathUtil.joinLines(strs), obj, this, (byte) 7,
                            hostScreen);
                } else if (type == 1) {
                    // Rankings toggle
                    Object[] objs = null;
                    if (obj instanceof Integer) {
                        int rankType = ((Integer) obj).intValue();
                        // Rank type -1 marks the screen dirty before fetching.
                        if (rankType == -1) {
                            hostScreen.markDirty();
                        }
                        objs = RankTable.fetchRanking(rankType);
                    } else if (obj instanceof RankTable) {
                        RankTable newTab = (RankTable) obj;
                        objs = newTab.loadCurrent();
                        // Only the RankTable branch checks for null. A null result from
                        // fetchRanking, or a value of any other type, fails at objs[0].
                        if (objs == null) {
                            return; // No data loaded
                        }
                    }
                    // Layout of objs: [0] the option Vector, [1] the page size, [2] the list data.
                    Vector opts = (Vector) objs[0];
                    listWindow.pageSize = (Integer) objs[1];
                    listWindow.data = objs[2];
                    Screen.updateItems(hostScreen, opts);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Xu li danh sach ky nang 3601: nang cap (3610) va hien chi tiet (3605, 3615).
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleSkillSlot(Screen hostScreen, int action) {
        if (hostScreen == null) {
            return;
        }
        PageBrowser gli = hostScreen.getWindowData();
        if (gli == null) {
            return;
        }
        if (action == 109) { // Back
            Screen.setEnabled(hostScreen, false);
            return;
        }
        GridList grid = hostScreen.getInputCell(3601);
        if (grid == null) {
            return;
        }
        ClipPanel uHeader = (ClipPanel) grid.selected;
        if (uHeader == null) {
            return;
        }
        Skill skill = (Skill) uHeader.getValue();
        if (skill == null) {
            return;
        }
        Player4 player = gli.getDataSource();
        if (player == null) {
            return;
        }

        switch (action) {
            case 0 -> { // Menu
                Widget menu = hostScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                int id = menu.getId();
                // 3610 opens the level-up dialog and still goes on to reset the detail border
                // below.
                if (id == 3610) {
                    MenuController.showLevelUpDialog(hostScreen, player, skill, true);
                }
                Border retr = (Border) hostScreen.getLayout().getChildAt(0);
                if (retr == null) {
                    return;
                }
                // Clears the detail panel before any new text is shown. Ids other than 3605 and
                // 3615 leave it cleared.
                retr.setActive(0);
                if (id == 3605 || id == 3615) {
                    // Hien chi tiet ben duoi muc neu muc nam o nua tren man hinh
                    boolean mark;
                    // An entry in the upper half shows its detail below itself, offset by its
                    // height. An entry in the lower half anchors the detail at its own y.
                    mark = uHeader.getY() < GameCanvas.halfHeight;
                    String desc = skill.buildDetailText(true, retr.getWidth());
                    retr.showText(desc, GameCanvas.halfWidth + 30, uHeader.getY() + (mark ? uHeader.getHeight() : 0),
                            mark, 2);
                    retr.setActive(Border.measure(desc));
                    return;
                }
            }
            default -> {
            }
        }
    }

    /**
     * Xu li man hinh danh sach nguoi choi (danh sach 240 va 6001).
     *
     * @param hScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handlePlayerAction(Screen hScreen, int action) {
        if (hScreen == null) {
            return;
        }
        byte mainType = hScreen.getMode();
        PageBrowser hPane = (PageBrowser) hScreen.getUserData();
        if (hPane == null) {
            return;
        }

        if (action == 141) {
            hPane.refresh();
            return;
        }

        GridList gList = hScreen.getInputCell(240);
        if (gList == null) {
            return;
        }
        LabelItem list1 = (LabelItem) gList.selected;
        // gList.selected is cast and used without a null check.
        String selTyp = list1.getText();
        if (selTyp == null) {
            return;
        }

        GridList allNames = hScreen.getInputCell(6001);
        if (allNames == null) {
            return;
        }
        Widget nameList = allNames.selected;
        MapObject pLayer = (MapObject) nameList.getValue();

        // Conversation lists bypass the online check for 6003, and action 120 ignores them.
        boolean isConv = selTyp.equals(TextTables.getText(145));

        switch (action) {
            case 120 -> {
                if (pLayer != null && !isConv) {
                    // Sets state flag 64 on the selected player, then the list returns to its
                    // first page.
                    pLayer.setStateFlag(true, 64);
                    hPane.showFirstPage();
                }
                return;
            }
            case 0 -> {
                Widget menu = hScreen.getCurrentCell();
                if (menu == null) {
                    return;
                }
                int id = menu.getId();
                int pId1 = 0;
                if (menu.getChild() != null) {
                    pId1 = menu.getChild().getId();
                }
                if (hPane.isActionLocked(id)) {
                    return;
                }

                switch (id) {
                    case 905 -> {
                        gList.setFixed(true);
                        Screen.fillAlbum(hScreen);
                        return;
                    }
                    case 906 -> {
                        gList.setPrimary(true);
                        Screen.fillAlbum(hScreen);
                        return;
                    }
                    case 6005 -> {
                        Game.openMenu(hScreen);
                        return;
                    }
                }

                // Clicks on cells under list 240 refill the album before the null-player check, so
                // they work with no selection.
                if (pId1 == 240) {
                    Screen.fillAlbum(hScreen);
                    return;
                }

                if (pLayer == null) {
                    return;
                }
                if (id == 6003) {
                    // Viewing requires status 1 or a conversation list; otherwise an error window
                    // asks to wait until the player is online.
                    if (pLayer.hasStatus(1) || isConv) {
                        Player2 cPlayer = new Player2();
                        if (Player2.fillFrom(pLayer, cPlayer)) {
                            Screen.openCharacter(cPlayer, Player2.currentTarget(hScreen));
                        }
                        return;
                    }
                    Screen.createErrorWindow("Đợi người chơi online rồi xem!");
                    return;
                }

                switch (id) {
                    case 6004 -> {
                        handleCommand(hScreen, 11000, pLayer);
                        return;
                    }
                    default -> {
                    }
                }

                if (pId1 == 6001) {
                    // Mode 0 attaches the player to the current target. Mode 1 fills the recipient
                    // of the parent screen's mail.
                    if (mainType == 0) {
                        Player2.attachUnit(hScreen, pLayer, Player2.currentTarget(hScreen));
                    } else if (mainType == 1) {
                        // Dien nguoi nhan vao thu cua man hinh cha
                        hScreen.markDirty();
                        Screen hScreen1 = hScreen.getParent();
                        if (hScreen1 == null || hScreen1.getUserData() == null) {
                            return;
                        }
                        MailMessage mail = hScreen1.getWindowData().getRenderer();
                        mail.setRecipient(pLayer.getDescribedName(false));
                        // sendMode 3 is set before the compose screen opens, so compose reads it
                        // on entry.
                        mail.sendMode = 3;
                        Screen.openMailCompose(hScreen1);
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Xu li danh sach vat pham 30: muc 11316 bat/tat co 8192, muc 0..29 dung vat pham.
     *
     * @param hostScreen Screen dang hoat dong
     * @param action Ma lenh operation
     */
    private static void handleDialogCommand(Screen hostScreen, int action) {
        GridList grid = hostScreen.getInputCell(30);
        if (grid == null || grid.selected == null) {
            return;
        }
        Item3 item = (Item3) grid.selected.getValue();
        Player4 player = (Player4) hostScreen.getUserData();
        if (player == null) {
            return;
        }

        if (action == 0) {
            Widget item2 = hostScreen.getCurrentCell();
            if (item2 == null) {
                return;
            }
            if (item2.getId() == 11316) {
                // Toggles flag 8192, then refreshes the close button to match.
                if (hostScreen.hasFlag(8192)) {
                    hostScreen.setFlag(false, 8192);
                } else {
                    hostScreen.setFlag(true, 8192);
                }
                Screen.updateCloseButton(hostScreen);
            }

            // Ids 0..29 are item slots. A mount item gets used; anything else only refreshes the
            // info panel.
            if (item2.getId() >= 0 && item2.getId() < 30) {
                if (item != null && item.isMountItem()) {
                    Player2.useItem(player, item, hostScreen);
                } else {
                    Screen.refreshInfo(hostScreen);
                }
            } else {
                GridList grid2 = item2.getChild();
                if (grid2 == null) {
                    return;
                }
                if (grid2.getId() == 7210) {
                    // A value from list 7210 is dispatched as a command id with the player as the
                    // target. The selected row is not null-checked here.
                    handleCommand(hostScreen, ((Integer) grid2.selected.getValue()).intValue(), (Player4) hostScreen.getUserData());
                }
            }
        }
    }
}
