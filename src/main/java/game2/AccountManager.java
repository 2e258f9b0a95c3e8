/*
 * Drives the client's account and stall flows by turning UI actions into server requests and
 * applying the replies to shared static state. Login, world entry and reconnect open the HTTP
 * link, send a connect packet and then a chain of requests, and each later step runs only after
 * the one before it returns true from sendAndWait. Stall methods keep the player's sale list in
 * itemList, push prices and counts to the server, and mark inventory items with flags 4 and
 * favorite. Pending notices live in pendingList, newest first and capped at twenty, and are pruned
 * when they expire or when their character is gone.
 */
package game2;
import java.util.Vector;

public final class AccountManager {

    // --- Login/UI ---------------------------------------------------------
    public static String errorText;
    /**
     * Holds the login name: connectToWorld stores the name read from the profile reply here, and
     * loginAccount sends it in its guest-login and register packets.
     */
    public static String dialogText;
    /**
     * Read as a long from the profile reply in connectToWorld, right after the two name strings.
     */
    public static long frameTime;
    public static int clickCount;
    public static String lastLoginName;
    public static String lastKey;
    public static String lastLabel;
    /**
     * Receives cachedPassword after each guest-login or register step in loginAccount.
     */
    private static String cachedText;
    private static String cachedPassword;
    public static Border connection;
    public static int counter2;

    // --- Server / session -------------------------------------------------
    public static int serverIndex;
    public static int[] cachedInts;
    public static int count;
    public static String lastMessage;

    // --- Stall / shop -----------------------------------------------------
    public static Player2 player;
    /**
     * The player's own sale list of ShopItem copies. listItemForSale creates it lazily and refuses
     * new entries once it holds 30.
     */
    public static Vector itemList;
    public static byte flag;
    public static short bonusA;
    public static short bonusB;
    public static Vector cachedList;
    public static int cachedTotal;
    /**
     * Notices shown to the player, newest at index 0. addMessage keeps at most 20, and
     * refreshMessages removes expired entries.
     */
    public static Vector pendingList;

    // ---------------------------------------------------------------------
    // Stall / shopping
    // ---------------------------------------------------------------------

    public static boolean openStallWindow(ScreenBuilder panel) {
        // A null player is the only case that returns false. Every other path returns true,
        // including a failed sort request, so the caller treats the action as handled.
        if (player == null) return false;
        if (player.isStalling()) {
            ScreenBuilder.createError("Đang bày bán không thể sắp xếp túi ");
            return true;
        }
        Packet request = PacketFactory.createSortBagRequest();
        // The stat bonus is applied to the panel only after the server confirms the sort.
        if (!PacketFactory.sendAndWait(request)) return true;
        ScreenBuilder.applyStatBonus(panel, player);
        return true;
    }

    /**
     * Asks for a price type, a price and an amount, then adds a ShopItem copy to itemList and
     * marks the source item as favorite. Returns false on a failed session check, a null item, an
     * open screen, a locked item, a full list or a cancelled form.
     */
    public static boolean listItemForSale(Item2 item) {
        if (!SessionCheck.verifySession()) return false;
        if (item == null) return false;
        if (MainCanvas.hasCurrentScreen()) {
            ScreenBuilder.createError("Vật phẩm đang áp tiêu không thể bày bán!");
            return false;
        }
        if (item.isLocked()) {
            ScreenBuilder.createError("Vật phẩm khóa không thể bày bán!");
            return false;
        }
        if (itemList != null && itemList.size() >= 30) {
            ScreenBuilder.createError("Vật phẩm đăng bày bán đã đầy!");
            return false;
        }
        // The form's first argument falls back to 1 when the item's value is zero or negative.
        PromptForm form = PromptForm.createSellRecordForm(item.value > 0 ? item.value : 1, item.category);
        Packet reply = PromptForm.awaitSession(form);
        if (reply == null) return false;
        int priceType = reply.readInt();
        int price = reply.readInt();
        int amount = reply.readInt();
        // The amount is clamped to the stack size, so asking for 8 from a stack of 5 lists 5.
        if (amount > item.category) amount = item.category;
        if (itemList == null) itemList = new Vector();
        ShopItem shopItem = new ShopItem();
        item.copyTo(shopItem);
        item.copyBasicTo(shopItem);
        shopItem.category = (short) amount;

        // Price types 11 and 13 set the KNB and Bạc prices. Any other type leaves both at zero on
        // the new entry.
        if (priceType == 11) shopItem.priceKnb = price;
        else if (priceType == 13) shopItem.priceBac = price;
        itemList.addElement(shopItem);
        item.setFavorite(true);
        return true;
    }

    /**
     * Undoes listItemForSale: removes the entry from itemList, then finds the inventory item with
     * the same useType and clears its favorite mark.
     */
    public static boolean unlistItem(Item2 item) {
        if (item == null) return false;
        if (itemList != null) itemList.removeElement(item);
        if (player != null && player.inventory != null) {
            Item2 owned = player.inventory.findItem(item.useType);
            if (owned != null) owned.setFavorite(false);
        }
        return true;
    }

    /**
     * Only ShopItem entries can be edited. The form opens with the entry's current kind and value,
     * and the reply replaces the price.
     */
    public static boolean refreshItemStats(Item2 item) {
        if (item == null) return false;
        if (!(item instanceof ShopItem)) return false;
        PromptForm form = PromptForm.createEditPriceForm(((ShopItem) item).getKind(), ((ShopItem) item).getValue());
        Packet reply = PromptForm.awaitSession(form);
        if (reply == null) return false;
        int priceType = reply.readInt();
        // All three prices are reset before one is set, so an entry carries one price type at a
        // time. A type other than 11, 12 or 13 leaves it with no price.
        int price = reply.readInt();
        ((ShopItem) item).priceKnb = 0;
        ((ShopItem) item).priceLa = 0;
        ((ShopItem) item).priceBac = 0;

        switch (priceType) {
            case 11:
                ((ShopItem) item).priceKnb = price;
                break;
            case 12:
                ((ShopItem) item).priceLa = price;
                break;
            case 13:
                ((ShopItem) item).priceBac = price;
        }

        return true;
    }

    /**
     * Buys from another player's stall. The amount is 1 for a single item, otherwise the count
     * typed into the form.
     */
    public static boolean buyStallItem(Item2 item, ScreenBuilder panel) {
        if (!SessionCheck.verifySession()) return false;
        if (item == null || panel == null) return false;

        int amount = 1;
        if (item.category > 1) {
            PromptForm form = PromptForm.createBuyItemForm(item.name, item.category);
            Packet reply = PromptForm.awaitSession(form);
            if (reply == null) return false;

            amount = reply.readInt();
        }

        if (item instanceof ShopItem) {
            // Each unit price is multiplied by the amount. For 3 units at 15 KNB this gives knb =
            // 45, and the purchase goes on only if Piece.checkCostDetail accepts the three totals.
            int knb = amount * ((ShopItem) item).priceKnb;
            int la = amount * ((ShopItem) item).priceLa;
            int bac = amount * ((ShopItem) item).priceBac;
            if (!Piece.checkCostDetail(knb, la, bac, false)) return false;

            // Larger purchases need a confirmation first
            if (knb >= 40) {
                StringBuffer cost = new StringBuffer();
                if (knb > 0) cost.append("KNB" + knb);
                if (la > 0) cost.append(" Lá" + la);
                if (bac > 0) cost.append(" Bạc" + bac);

                String title = GameStrings.getText(15);
                String text = GameUtil.formatArgs("Mua/cFFFF00%U/p cái, cần tiêu hao /cff0000%U/p , đồng ý không?", new String[]{item.name + amount, cost.toString()});
                byte answer = ScreenBuilder.askWithType(title, text, 3);
                // An answer of 20 cancels the purchase.
                if (answer == 20) return false;
            }
        }

        Panel sourcePanel = (Panel) panel.getData();
        if (sourcePanel == null) return false;

        Vector stallItems = sourcePanel.getItems();
        Piece seller = sourcePanel.getSource();
        // A purchase needs a seller, an item and the player's inventory. If any is missing, bought
        // stays false and the method returns false.
        boolean bought = seller != null && item != null && AccountManager.player != null && AccountManager.player.inventory != null;

        if (bought) {
            Inventory inventory = AccountManager.player.inventory;
            // The clone has flag 4 cleared and its count set to the amount bought. It is added to
            // the inventory only after the server accepts the stall request.
            Item2 copy = item.clone();
            item.copyBasicTo(copy);
            copy.setFlag(false, 4);
            copy.category = (short) amount;
            Packet request = PacketFactory.createStallAddRequest(seller.getId(), copy);

            if (!PacketFactory.sendAndWait(request)) {
                bought = false;
            } else {
                inventory.addItem(copy);
                bought = true;
            }
        }

        if (!bought) return false;
        else {
            // The stall copy loses the bought amount and is dropped from the panel's item list
            // once its count reaches zero or less.
            item.category -= amount;
            if (item.category <= 0) stallItems.removeElement(item);

            StringBuffer buffer = new StringBuffer();
            String baseName = item.getBaseNameLine(true);
            String suffix = GameStrings.getText(64) + amount;
            String line = buffer.append(baseName).append(suffix).toString();
            String message = GameUtil.fillPlaceholder("Mua được vật phẩm bày bán %U", line);
            ScreenBuilder.createError(message);

            // Code 108 tells the panel handler that the stall contents changed.
            panel.notifyHandler(108);
            return true;
        }
    }

    /**
     * Loads details for an item in another player's stall with Beast mode 1, keyed by the seller
     * id and the item's useType. The store view opens only when loading succeeds.
     */
    public static boolean requestItemDetail(Item2 item, ScreenBuilder panel) {
        if (item == null || panel == null) return false;
        Panel viewData = panel.getViewData();
        if (viewData == null) return false;
        Piece seller = viewData.getSource();
        if (seller == null) return false;
        Beast detail = new Beast(null);
        detail.item = item;
        Object[] args = new Object[]{new Integer(seller.getId()), new Short(item.useType)};
        boolean loaded = Beast.refreshWith(detail, 1, args);
        if (!loaded) return false;
        ScreenBuilder.openStore(detail, panel);
        return true;
    }

    /**
     * Uses Beast mode 2, keyed only by the sale id of a ShopItem. Other item types return false.
     */
    public static boolean requestItemPrice(Item2 item, ScreenBuilder panel) {
        if (item == null) return false;
        if (!(item instanceof ShopItem)) return false;
        Beast detail = new Beast(null);
        detail.item = item;
        Object[] args = new Object[]{new Long(((ShopItem) item).saleId)};
        boolean loaded = Beast.refreshWith(detail, 2, args);
        if (!loaded) return false;

        ScreenBuilder.openStore(detail, panel);
        return true;
    }

    /**
     * Needs a non-empty itemList and a stall name from the prompt. The labelled block lets each
     * missing piece set started to false and skip the rest.
     */
    public static boolean startSale(ScreenBuilder panel) {
        if (!SessionCheck.verifySession()) return false;

        if (player.isStalling()) return false;

        if (MainCanvas.hasCurrentScreen()) {
            ScreenBuilder.createError("Vật phẩm đang áp tiêu không thể bày bán!");
            return false;
        }

        if (itemList == null || itemList.isEmpty()) {
            String title = GameStrings.getText(83);
            String text = "Hãy chọn vật phẩm treo bán rồi mở bày bán!";
            ScreenBuilder.createTextDialog(title, text);
            return false;
        }

        String ownerName = player.getName();
        String nameArg = GameUtil.fillPlaceholder("%U", ownerName);
        PromptForm form = PromptForm.createDisplayForm(nameArg);
        Packet reply = PromptForm.awaitSession(form);
        if (reply == null) return false;
        String stallName = reply.readString();
        Player2 owner = player;
        Vector items = itemList;
        boolean started = false;
        if (items != null) {
            label50:
            {
                if (items.size() > 0) {
                    if (owner == null) {
                        started = false;
                        break label50;
                    }

                    Inventory inventory = owner.inventory;
                    if (inventory == null) {
                        started = false;
                        break label50;
                    }

                    // The whole itemList is sent in one sale packet. The player is marked as
                    // stalling only after the server accepts it.
                    Packet request = PacketFactory.buildStallSale(stallName, items);
                    if (request == null) started = false;
                    else if (!PacketFactory.sendAndWait(request)) {
                        started = false;
                    } else {
                        owner.setStalling(true);
                        owner.stallName = stallName;

                        // Mark the inventory copies of the listed items as on sale
                        for (int index = 0; index < items.size(); ++index) {
                            Item2 listed = (Item2) items.elementAt(index);
                            Item2 owned;
                            // Flag 4 is the same flag that buyStallItem clears on copies it adds.
                            // Here it is set on each inventory item whose useType matches a listed
                            // entry, and listed entries with no match are skipped.
                            if (listed != null && (owned = inventory.findItem(listed.useType)) != null) {
                                boolean onSale = true;
                                owned.setFlag(onSale, 4);
                            }
                        }

                        String title = GameStrings.getText(83);
                        String text = "Bày bán đã bắt đầu, người khác có thể mua vật phẩm của mi!";
                        ScreenBuilder.createTextDialog(title, text);
                        ScreenBuilder.showOptions();
                        started = true;
                    }
                } else started = false;
            }
        }

        // Code 50 is also what finishStall sends, so the handler is told about both the start and
        // the end of a stall.
        if (started && panel != null) panel.notifyHandler(50);
        return started;
    }

    /**
     * Ends the stall on the server and notifies the panel only if the request succeeds. This
     * method does not change the player's stalling state.
     */
    public static boolean finishStall(ScreenBuilder panel) {
        Packet request = PacketFactory.createStallEndRequest();
        if (!PacketFactory.sendAndWait(request)) return false;
        
        if (panel != null) panel.notifyHandler(50);

        return true;
    }

    /**
     * Only a player who is stalling gets the sales log, fetched fresh from the server. An empty
     * log is replaced by a fixed notice that nothing has sold yet.
     */
    public static boolean showUnsoldNotice() {
        if (!player.isStalling()) {
            ScreenBuilder.createError("Mi không trong trạng thái bày bán ");
            return false;
        }

        Packet packet = PacketFactory.createStallListRequest();
        if (!PacketFactory.sendAndWait(packet)) return false;

        packet = PacketFactory.getCurrent();
        if (packet == null) return false;

        String salesLog = PacketFactory.formatSalesLog(packet);
        if (StringUtil.isEmpty(salesLog)) salesLog = "Vật phẩm tiệm của mi vẫn chưa bán!";

        int dialogType = 20;
        String title  = GameStrings.getText(98);
        ScreenBuilder.openDialogWithType(title, salesLog, dialogType, true);
        return true;
    }

    /*-------------------------Network (Session | Character | World)---------------------*/

    public static void reconnectServer() {
        // Opens HTTP only when it is not already open. A failed open shows an error and sends
        // nothing.
        if (!PacketFactory.isHttpOpen() && !PacketFactory.connectHttp()) {
            ScreenBuilder.createError("Kết nối thất bại, hãy thử lại!");
            return;
        }

        // Sends the connect packet with byte 1, where the world and login flows send 0. The result
        // is ignored.
        PacketFactory.sendAndWait(PacketFactory.newConnectPacket((byte) 1));
    }

    /**
     * Connects, loads the profile, joins the first server node and then asks to enter the world
     * with val1 and val2. Each step stops the flow silently if it fails, except the HTTP open and
     * a negative profile status, which show or handle a message.
     */
    public static void connectToWorld(int val1, int val2) {
        if (!PacketFactory.connectHttp()) {
            ScreenBuilder.createError("Kết nối thất bại, hãy thử lại!");
            return;
        }

        if (!PacketFactory.sendAndWait(PacketFactory.newConnectPacket((byte) 0))) {
            return;
        }

        Packet packet = PacketFactory.profilePacket();
        if (!PacketFactory.sendAndWait(packet)) {
            return;
        }

        packet = PacketFactory.getCurrent();
        if (packet == null) {
            return;
        }

        // A negative status means failure and is followed by a message; status -13 additionally
        // carries a byte block (the captcha image) that goes to handlePacket, not the plain error.
        byte status = packet.readByte();
        if(status < 0) {
            String message;
            message = packet.readString();

            if (status != -13) {
                ScreenBuilder.createError(message);
            } else {
                handlePacket(packet.readBytes(), (byte) 3);
            }
            return;
        }

        // The two names are stored both as the last-used pair and as the current login fields
        // before the save, so the next loginAccount call reuses them.
        String logName = packet.readString();
        String nameServer = packet.readString();
        lastKey = logName;
        lastLabel = nameServer;
        dialogText = logName;
        errorText = nameServer;
        frameTime = packet.readLong();
        clickCount = packet.readInt();
        PacketFactory.title = packet.readString();
        TreeNode root = TreeNode.parseNode(packet);
        SaveData.save();

        // Always joins the first child of the parsed server tree. An empty tree would fail in
        // elementAt.
        TreeNode first = (TreeNode) root.children.elementAt(0);
        boolean connected;
        connected = ActionHandler.connectToServer(null, first, false);
        if (!connected) return;

        packet = PacketFactory.createEnterWorldRequest(val1, val2);
        if (!PacketFactory.sendAndWait(packet)) {
            return;
        }

        packet = PacketFactory.getCurrent();
        if (packet == null) {
            return;
        }

        // The enter-world reply carries only the player id, which seeds a new Character handed to
        // ActionHandler.enterGame.
        int playerId = packet.readInt();
        Character character = new Character();
        character.setId(playerId);
        ActionHandler.enterGame(character);
    }

    /**
     * Login type 1 sends a guest login before the normal register packet. Type 2 tries to
     * reconnect to the current server node after the server list loads.
     */
    public static void loginAccount(byte loginType) {
        if (!PacketFactory.connectHttp()) {
            ScreenBuilder.createError("Kết nối thất bại, hãy thử lại!");
            return;
        }
        PacketFactory.hintText = "Kết nối server...";
        if (!PacketFactory.sendAndWait(PacketFactory.newConnectPacket((byte) 0))) {
            return;
        }

        String logName = AccountManager.dialogText;
        String nameServer = AccountManager.errorText;
        String password = cachedPassword;
        // After a successful guest login the names and the cached password are saved once. They
        // are saved again after the register step, which runs for every type.
        if (loginType == 1) {
            if (!PacketFactory.sendAndWait(PacketFactory.newGuestLogin(logName, nameServer))) {
                return;
            }
            lastKey = logName;
            lastLabel = nameServer;
            cachedText = password;
            SaveData.save();
        }

        PacketFactory.hintText = "Đang đăng nhập...";
        if (!PacketFactory.sendAndWait(PacketFactory.newRegisterPacket(AccountManager.dialogText, AccountManager.errorText))) {
            return;
        }
        lastKey = logName;
        lastLabel = nameServer;
        cachedText = password;
        SaveData.save();

        PacketFactory.hintText = "Tải danh sách server...";
        if (!PacketFactory.sendAndWait(PacketFactory.newServerListPacket())) {
            return;
        }

        boolean loggedIn;
        // On a successful auto-connect the method returns. In every other case, including a failed
        // connect, event 8 is queued.
        if (loginType == 2 && (loggedIn = ActionHandler.connectToServer(null, TreeNode.findCurrent(), true))) {
            return;
        }

        queueEvent(8);
    }

    /*-------------------------Character ------------------------
     * */
    public static void setUnitFlag(Piece unit, int flag, boolean enabled) {
        if (unit == null) return;
        unit.setExtFlag(enabled, flag);

        // Only flags 8192, 16384 and 32768, which are single bits 13 to 15, refresh the options
        // menu after the change.
        if (flag == 8192 || flag == 16384 || flag == 32768) {
            ScreenBuilder.showOptions();
        }
    }

    /**
     * Opens the completion dialog for at most one auto-complete mission per call. It skips the
     * work while the player is busy, while a screen is open and, when strict is set, during
     * battle.
     */
    public static void applyPassiveEffect(boolean strict) {
        Quest2[] quests;
        if (player == null) return;
        if (player.isBusy()) return;
        if (strict && player.isInBattle()) return;
        if (MainCanvas.hasCurrentScreen()) return;
        if ((quests = player.missions) == null) return;

        for (int index = 0; index < quests.length; index++) {
            Quest2 mission = quests[index];
            if (mission != null) {
                boolean autoComplete = ((Quest2) mission).isAutoComplete();
                // 0x100000 marks a mission whose completion dialog was already opened
                if (autoComplete && (((Quest2) mission).flags & 0x100000) == 0 && ((Quest2) mission).hasAllObjectives(player)) {
                    // The flag is set before the dialog opens, so later calls skip this mission
                    // even if the dialog is closed without finishing it.
                    mission.flags |= 0x100000;
                    ScreenBuilder.removeAll();
                    // Missions are refreshed only in the non-strict call.
                    if (!strict) player.refreshMissions();
                    QuestNpc.openQuestDialog(player, mission, null, (byte) 13);
                    return;
                }
            }
        }
    }

    public static int[] calcStatBonus(int[] effect) {
        return calcStatBonusCapped(effect, Integer.MAX_VALUE);
    }

    /**
     * Maps effect[0] to a slot, with 11 going to 0, 12 to 1 and 13 to 2, and passes 0, effect[1],
     * 0 and maxValue to StringUtil.clampAdd. Any other code leaves all three slots zero, and an
     * array shorter than two gives null.
     */
    public static int[] calcStatBonusCapped(int[] effect, int maxValue) {
        if (effect == null || effect.length < 2) return null;
        int[] result = new int[3];

        int bonus = effect[1];

        switch (effect[0]) {
            case 11:
                result[0] = StringUtil.clampAdd(result[0], bonus, 0, maxValue);
                break;
            case 12:
                result[1] = StringUtil.clampAdd(result[1], bonus, 0, maxValue);
                break;
            case 13:
                result[2] = StringUtil.clampAdd(result[2], bonus, 0, maxValue);
        }

        return result;
    }

    /*------------------------- UI (Message | Prompt | Display ) --------------------*/

    public static boolean hasPendingMessage() {
        // A true result from promptAccountEdit(false, true) counts as pending on its own, before
        // the list is checked.
        boolean pending = promptAccountEdit(false, true);
        if (pending) return true;

        // A null list means nothing is pending. Otherwise the flag is true only when the list is
        // non-empty.
        pending = pendingList == null;
        if (pending) pending = false;
        else pending = pendingList.isEmpty() ^ true;

        if (!pending) return false;
        else {
            for (int index = 0; index < pendingList.size(); ++index) {
                Buff message = (Buff) pendingList.elementAt(index);
                // Entries of type 100 never count as pending, so a list holding only type-100
                // entries returns false.
                if (message != null && message.type != 100) return true;
            }

            return false;
        }
    }

    public static void addMessage(Buff message) {
        if (message == null) return;
        if (pendingList == null) {
            pendingList = new Vector();
        }

        int maxMessages = 20;

        // When the list holds 20 entries, index 19 is removed until 19 remain. The new message
        // then goes to index 0, so the oldest one drops and the count returns to 20.
        while (pendingList.size() >= maxMessages) {
            pendingList.removeElementAt(maxMessages - 1);
        }

        pendingList.insertElementAt(message, 0);
        ScreenBuilder.showOptions();
    }

    public static void refreshMessages() {
        // Removes the first entry whose usedCount is -1 before a guest notice may be added below.
        removeMessageByType(-1);
        boolean guest;
        Buff message;
        guest = promptAccountEdit(false, true);
        if (guest) {
            String sender = "Khách (Đề cử) ";
            String title = "Sửa thông tin tài khoản ";
            String text = "";
            String extra = "";
            // The guest notice expires 86,400,000 ms, or 24 hours, after it is made.
            message = Buff.createFull(-1, 0, (byte) 101, System.currentTimeMillis() + 86400000L, sender, title, text, extra);
            addMessage(message);
        }

        if (pendingList == null) return;

        // Walking from the end keeps entries that have not been checked yet at their indexes when
        // one is removed.
        for (int i = pendingList.size() - 1; i >= 0; --i) {
            message = (Buff) pendingList.elementAt(i);
            if (message == null) {
                pendingList.removeElementAt(i);
                continue;
            }

            long now = System.currentTimeMillis();
            if (now > message.expiry) {
                pendingList.removeElement(message);
                continue;
            }

            // Messages tied to a character are dropped once that character is gone
            byte type = message.type;
            if (type == 1 || type == 2 || type == 3) {
                int unitId = message.limit;
                Piece unit = getCharacter(unitId);
                if (unit == null) pendingList.removeElement(message);
            }
        }

    }

    /**
     * Removes only the first entry whose usedCount equals id and then stops. A null list is
     * skipped by the loop condition.
     */
    public static void removeMessageByType(int id) {
        for (int i = 0; pendingList != null && i < pendingList.size(); i++) {
            Buff message = (Buff) pendingList.elementAt(i);
            if (message != null && message.usedCount == id) {
                pendingList.removeElement(message);
                return;
            }
        }

    }

    public static void handleTrade(Piece unit) {
        if (unit == null) return;

        Player2 player = AccountManager.player;
        if (player == null || player.inventory == null) return;

        // When the target is the player's partner, the partner-teleport request is used. That path
        // skips the session check and the slot handling below.
        if (player.partnerId == unit.getId()) {
            Packet packet = PacketFactory.createPartnerTeleportRequest();
            if(PacketFactory.sendAndWait(packet)) {
                packet = PacketFactory.getCurrent();
                if (packet == null) return;

                PacketFactory.handleMessage(packet);
                String title = GameStrings.getText(15);
                String text = "Dịch chuyển tới bên bạn đời thành công!";
                MainCanvas.setPending(title, text);
                return;
            }
            return;
        }

        if (!SessionCheck.verifySession()) return;

        Packet packet = PacketFactory.createTeleportRequest(unit.getId());
        if (!PacketFactory.sendAndWaitTimed(packet, 90, 180)) return;

        packet = PacketFactory.getCurrent();
        if (packet == null) return;

        // A negative slot means failure and is followed by an error string. Otherwise that
        // inventory slot is updated with 1, and a following type byte chooses between a formation
        // update (1) and a message (2).
        short slot = packet.readShortValue();
        if (slot < 0) {
            String error = packet.readString();
            ScreenBuilder.createError(error);
            return;
        }

        Inventory inventory = player.inventory;
        inventory.updateSlot(slot, 1);
        ScreenBuilder.removeAll();
        byte type = packet.readByte();
        if (type == 1) {
            byte form = packet.readByte();
            byte weather = packet.readByte();
            player.setFormation(form, weather);
        } else if (type == 2) {
            PacketFactory.handleMessage(packet);
        }
        String title = GameStrings.getText(15);
        String text = "Dịch chuyển thành công";
        MainCanvas.setPending(title, text);
    }

    public static void confirmQuit() {
        // Answer 20 keeps the game open. Any other answer asks MainCanvas to exit with
        // lastMessage.
        byte answer = ScreenBuilder.askWithType("Rời game", "Đồng ý thoát game không?", 3);
        if (answer == 20) return;
        MainCanvas.requestExit(lastMessage);
    }

    public static boolean isGuestName(String name) {
        if (StringUtil.isEmpty(name)) return false;
        return name.startsWith("Khách");
    }

    /**
     * Matches names that start with "gd" in any case, followed by a numeric rest. For example
     * "GD123" becomes "gd123" with rest "123", which gives true, while "gdx1" gives false. Any
     * exception also gives false.
     */
    public static boolean isGdAccount(String name) {
        try {
            if (StringUtil.isEmpty(name)) return false;
            boolean gdAcc = false;

            String lower = name.toLowerCase();
            if (!lower.startsWith("gd")) return false;

            int prefixLength = "gd".length();

            String rest = lower.substring(prefixLength);
            if (StringUtil.isNumeric(rest)) {
                gdAcc = true;
                return gdAcc;
            } else {
                return gdAcc;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false for a non-guest so the caller can go ahead. For a guest it returns true
     * whatever the answer, and it calls promptAccountEdit(true, false) unless the answer is 20.
     */
    public static boolean promptRegister() {
        boolean guest;
        guest = promptAccountEdit(false, false);
        if (!guest) return false;

        String title = "Khách đăng kí ";
        String msg = "Tài khoản khách không thể thao tác chức năng này, hãy đăng kí xong rồi thực hiện, đăng kí không?";
        byte answer = ScreenBuilder.askWithType(title, msg, 3);
        if (answer == 20) return true;

        promptAccountEdit(true, false);
        return true;
    }
}
