package game3;
import java.util.Vector;

public final class ActionDispatcher2 {

    public static int[] values;
    public static boolean busy;
    public static Border bagHelper;
    public static int count;
    public static String headerText;
    public static int count2;
    public static int count3;
    public static long timestamp;
    public static String username;
    public static String password;
    private static String email;
    public static String bgmName;
    public static String hintText;
    public static String detailText;
    private static String savedEmail;
    public static Vector entries;
    public static short levelLimit;
    public static short limitValue;
    public static int state;
    public static byte mode;
    public static Vector candidates;
    public static Player4 player;
    public static Vector bag;

    public static boolean openStall(Screen screen) {
        if (player == null) {
            return false;
        } else if (player.isSelling()) {
            Screen.createErrorWindow("Đang bày bán không thể sắp xếp túi ");
            return true;
        } else {
            Packet request;
            if (!PacketFactory.sendSimple(request = PacketFactory.buildOpenRequest())) {
                return true;
            } else {
                Screen.refreshSlots(screen, player);
                return true;
            }
        }
    }

    /**
     * Thêm vật phẩm vào danh sách bày bán.
     */
    public static boolean addStallItem(Item3 item) {
        if (!ConnectCheck.checkReady()) {
            return false;
        } else if (item == null) {
            return false;
        } else if (GameCanvas.hasCurrentScreen()) {
            Screen.createErrorWindow("Vật phẩm đang áp tiêu không thể bày bán!");
            return false;
        } else if (item.isLocked()) {
            Screen.createErrorWindow("Vật phẩm khóa không thể bày bán!");
            return false;
        } else if (candidates != null && candidates.size() >= 30) {
            Screen.createErrorWindow("Vật phẩm đăng bày bán đã đầy!");
            return false;
        } else {
            Packet reply;
            // A duration of 0 or less is passed to the form as 1.
            if ((reply = ActionForm.awaitDraft(ActionForm.createSellPriceForm(item.duration > 0 ? item.duration : 1, item.grade))) == null) {
                return false;
            } else {
                int currency = reply.readInt(); // loại tiền tệ
                int price = reply.readInt(); // giá bán
                int quantity;
                // The quantity read from the form is capped at the item's own grade.
                if ((quantity = reply.readInt()) > item.grade) {
                    quantity = item.grade;
                }

                if (candidates == null) {
                    candidates = new Vector();
                }
                ShopItem listing = new ShopItem();
                item.copyTo(listing);
                item.copyBase(listing);
                listing.grade = (short) quantity;
                // A currency of 0x0b sets the KNB cost and 0x0d sets the silver cost. Any other
                // code leaves both costs at their defaults.
                if (currency == 0x0b) {
                    listing.knbCost = price;
                } else if (currency == 0x0d) {
                    listing.silverCost = price;
                }

                candidates.addElement(listing);
                // The inventory item is marked so it shows as listed. removeStallItem clears this
                // mark again through the useType lookup.
                item.setSpecialFlag(true);
                return true;
            }
        }
    }

    public static boolean removeStallItem(Item3 item) {
        if (item == null) {
            return false;
        } else {
            if (candidates != null) {
                candidates.removeElement(item);
            }

            Item3 owned;
            if (player != null && player.inventory != null && (owned = player.inventory.findItem((int) item.useType)) != null) {
                owned.setSpecialFlag(false);
            }

            return true;
        }
    }

    public static boolean refreshEquipStats(Item3 item) {
        if (item == null) {
            return false;
        } else if (!(item instanceof ShopItem)) {
            return false;
        } else {
            Packet reply;
            if ((reply = ActionForm.awaitDraft(ActionForm.createEditPriceForm(((ShopItem) item).getSlotLimit(), ((ShopItem) item).getDuration()))) == null) {
                return false;
            } else {
                int currency = reply.readInt();
                int price = reply.readInt();
                ((ShopItem) item).knbCost = 0;
                ((ShopItem) item).leafCost = 0;
                ((ShopItem) item).silverCost = 0;
                switch (currency) {
                    case 0x0b:
                        ((ShopItem) item).knbCost = price;
                        break;
                    case 0x0d:
                        ((ShopItem) item).silverCost = price;
                        break;
                    case 0x0c:
                        ((ShopItem) item).leafCost = price;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
    }

    /**
     * Bắt đầu bày bán. Gửi danh sách vật phẩm lên server.
     */
    public static boolean startSelling(Screen screen) {
        if (!ConnectCheck.checkReady()) {
            return false;
        } else if (player.isSelling()) {
            return false;
        } else if (GameCanvas.hasCurrentScreen()) {
            Screen.createErrorWindow("Vật phẩm đang áp tiêu không thể bày bán!");
            return false;
        } else if (candidates != null && !candidates.isEmpty()) {
            Packet reply;
            if ((reply = ActionForm.awaitDraft(ActionForm.createDisplayForm(Formatter.fillPlaceholder("%U", player.getName())))) == null) {
                return false;
            } else {
                boolean started = false;
                String stallName = reply.readString();
                // candidates is checked again after the form returns, in case the list was cleared
                // while the form was waiting for input.
                if (candidates != null && candidates.size() > 0) {
                    Player4 seller;
                    Inventory inventory;
                    Packet request;
                    // The seller is marked busy and the items are flagged only if the item list
                    // packet was actually sent.
                    if ((seller = player) != null && (inventory = seller.inventory) != null && (request = PacketFactory.createItemListPacket(stallName, candidates)) != null && PacketFactory.sendSimple(request)) {
                        // Đánh dấu trạng thái đang bày bán
                        seller.setBusy(true);
                        seller.stallName = stallName;

                        // Đánh dấu các vật phẩm đăng bán
                        for (int index = 0; index < candidates.size(); ++index) {
                            Item3 listed;
                            Item3 owned;
                            if ((listed = (Item3) candidates.elementAt(index)) != null && (owned = inventory.findItem((int) listed.useType)) != null) {
                                // Bit 0x04 is set on the owned inventory item that matches each
                                // listing by useType. Listings with no match are skipped.
                                owned.setFlagBits(true, 0x04);
                            }
                        }

                        started = true;
                        Screen.createConfirmWindow(TextTables.getText(0x53), "Bày bán đã bắt đầu, người khác có thể mua vật phẩm của mi!");
                        Screen.showDialog();
                    }
                }

                if (started && screen != null) {
                    screen.notifyHandler(50);
                }

                return started;
            }
        } else {
            Screen.createConfirmWindow(TextTables.getText(0x53), "Hãy chọn vật phẩm treo bán rồi mở bày bán!");
            return false;
        }
    }

    public static boolean endStall(Screen screen) {
        Packet request;
        if (!PacketFactory.sendSimple(request = PacketFactory.createStallQueryPacket())) {
            return false;
        } else {
            if (screen != null) {
                screen.notifyHandler(50);
            }

            return true;
        }
    }

    public static boolean showPendingSale() {
        if (!player.isSelling()) {
            Screen.createErrorWindow("Mi không trong trạng thái bày bán ");
            return false;
        } else {
            Packet request;
            if (!PacketFactory.sendSimple(request = PacketFactory.createBuyItemPacket())) {
                return false;
            } else {
                Packet reply;
                if ((reply = PacketFactory.getCurrentRequest()) == null) {
                    return false;
                } else {
                    String summary;
                    // A blank summary is replaced by the "nothing sold yet" text.
                    if (MathUtil.isBlank(summary = PacketFactory.readSoldSummary(reply))) {
                        summary = "Vật phẩm tiệm của mi vẫn chưa bán!";
                    }

                    Screen.createWindowWithType(TextTables.getText(0x62), summary, 20, true);
                    return true;
                }
            }
        }
    }

    public static boolean buyStallItem(Item3 item, Screen screen) {
        if (!ConnectCheck.checkReady()) {
            return false;
        } else if (item != null && screen != null) {
            int amount = 1;
            if (item.grade > 1) {
                Packet reply;
                if ((reply = ActionForm.awaitDraft(ActionForm.createPurchaseQuantityForm(item.name, item.grade))) == null) {
                    return false;
                }

                amount = reply.readInt();
            }

            if (item instanceof ShopItem) {
                // Each cost is the per-unit price times the amount. For example, with a KNB cost
                // of 25 and an amount of 2, the total is 50, which reaches the 40 threshold below
                // and brings up the confirmation prompt.
                int knb = amount * ((ShopItem) item).knbCost;
                int leaf = amount * ((ShopItem) item).leafCost;
                int silver = amount * ((ShopItem) item).silverCost;
                if (!MapObject.checkCost(knb, leaf, silver, false)) {
                    return false;
                }

                // Only totals of 40 KNB or more ask for confirmation. A dialog result of 20
                // cancels the purchase.
                if (knb >= 40) {
                    StringBuffer cost;
                    (cost = new StringBuffer()).append(knb > 0 ? new StringBuffer().append("KNB").append(knb).toString() : "");
                    cost.append(leaf > 0 ? new StringBuffer().append(" Lá").append(leaf).toString() : "");
                    cost.append(silver > 0 ? new StringBuffer().append(" Bạc").append(silver).toString() : "");
                    byte choice;
                    if ((choice = Screen.runDialogWithIcon(TextTables.getText(0x0f), Formatter.formatArgs("Mua/cFFFF00%U/p cái, cần tiêu hao /cff0000%U/p , đồng ý không?", new String[]{new StringBuffer().append(item.name).append(amount).toString(), cost.toString()}), 3)) == 20) {
                        return false;
                    }
                }
            }

            PageBrowser browser;
            MapObject owner;
            int bought;
            if ((browser = (PageBrowser) screen.getUserData()) == null) {
                return false;
            } else {
                Vector items = browser.getItems();
                if ((owner = browser.getFocusedUnit()) == null) {
                    return false;
                }
                if (item != null) {
                    Player4 buyer;
                    Inventory inventory;
                    if ((buyer = player) == null) {
                        bought = 0;
                    } else if ((inventory = buyer.inventory) == null) {
                        bought = 0;
                    } else {
                        Item3 copy;
                        // The bought copy gets the chosen amount as its grade and has flag bit 4
                        // cleared. It is added to the inventory only after the sell packet has
                        // been sent.
                        copy = item.duplicate();
                        item.copyBase(copy);
                        copy.setFlagBits(false, 4);
                        copy.grade = (short) amount;
                        Packet request;
                        if (PacketFactory.sendSimple(request = PacketFactory.createStallSellPacket(owner.getObjectId(), copy))) {
                            inventory.addItem(copy);
                            bought = 1;
                        } else {
                            bought = 0;
                        }
                    }
                } else {
                    bought = 0;
                }

                if (bought == 0) {
                    return false;
                } else {
                    // Giảm số lượng vật phẩm trong danh sách bày bán
                    item.grade = (short) (item.grade - amount);
                    if (item.grade <= 0) {
                        items.removeElement(item);
                    }

                    StringBuffer message;
                    (message = new StringBuffer()).append(item.getBaseText(true)).append(TextTables.getText(0x40)).append(amount);
                    Screen.createErrorWindow(Formatter.fillPlaceholder("Mua được vật phẩm bày bán %U", message.toString()));
                    screen.notifyHandler(0x6c);
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Yeu cau chi tiet vat pham tu danh sach dang bay ban.
     */
    public static boolean requestItemDetail(Item3 item, Screen screen) {
        if (item != null && screen != null) {
            PageBrowser browser;
            if ((browser = screen.getWindowData()) == null) {
                return false;
            } else {
                MapObject owner;
                if ((owner = browser.getFocusedUnit()) == null) {
                    return false;
                } else {
                    Pet detail;
                    (detail = new Pet(null)).itemData = item;
                    if (!Pet.activateWith(detail, 1, new Object[]{new Integer(owner.getObjectId()), new Short(item.useType)})) {
                        return false;
                    } else {
                        Screen.showPetDetail(detail, screen);
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Yeu cau chi tiet vat pham dang bay ban cua minh.
     */
    public static boolean requestEquipDetail(Item3 item, Screen screen) {
        if (item == null) {
            return false;
        } else if (!(item instanceof ShopItem)) {
            return false;
        } else {
            Pet detail;
            (detail = new Pet(null)).itemData = item;
            if (!Pet.activateWith(detail, 2, new Object[]{new Long(((ShopItem) item).instanceId)})) {
                return false;
            } else {
                Screen.showPetDetail(detail, screen);
                return true;
            }
        }
    }

    public static void connectServer() {
        if (!PacketFactory.isHttpConnected() && !PacketFactory.tryHttp()) {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
        } else {
            Packet request;
            PacketFactory.sendSimple(request = PacketFactory.newLoginRequest((byte) 1));
        }
    }

    /**
     * Ket noi va dang nhap vao server.
     */
    public static void connectAndLogin(int serverId, int sessionId) {
        if (!PacketFactory.tryHttp()) {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
        } else {
            Packet loginRequest;
            if (!PacketFactory.sendSimple(loginRequest = PacketFactory.newLoginRequest((byte) 0))) {
                return;
            }

            Packet profileRequest;
            if (!PacketFactory.sendSimple(profileRequest = PacketFactory.newProfileRequest())) {
                return;
            }

            Packet reply;
            if ((reply = PacketFactory.getCurrentRequest()) == null) {
                return;
            }

            byte result;
            // A negative result byte means an error, and an error message string follows it. Code
            // -13 goes to handleErrorCode with an extra id in place of the plain error window.
            if ((result = reply.readByte()) < 0) {
                String message = reply.readString();
                if (result == -13) {
                    handleErrorCode(reply.readId(), (byte) 3);
                    return;
                }

                Screen.createErrorWindow(message);
                return;
            }
            // The username and password from the reply are stored both as the saved account and as
            // the hint/detail text that loginWithMode later sends.
            username = reply.readString();
            password = reply.readString();
            hintText = username;
            detailText = password;
            timestamp = reply.readLong();
            count3 = reply.readInt();
            PacketFactory.hostName = reply.readString();

            ServerInfo serverInfo = ServerInfo.readFromPacket(reply);
            SaveData.save();
            // The first child of the server info from the reply is used for the connection, which
            // requires at least one child to be present.
            if (!ActionDispatcher.connectToServer(null, (ServerInfo) serverInfo.children.elementAt(0), false)) {
                return;
            }

            Packet orderRequest;
            if (!PacketFactory.sendSimple(orderRequest = PacketFactory.newOrderRequest(serverId, sessionId))) {
                return;
            }

            Packet orderReply;
            if ((orderReply = PacketFactory.getCurrentRequest()) == null) {
                return;
            }

            int playerId;
            // The order reply starts with the player id used to enter the game.
            playerId = orderReply.readInt();
            Player2 newPlayer;
            (newPlayer = new Player2()).setPlayerId(playerId);
            ActionDispatcher.enterGame(newPlayer);
        }
    }

    /**
     * Dang nhap; che do 2 vao thang server da chon.
     */
    public static void loginWithMode(byte loginMode) {
        if (!PacketFactory.tryHttp()) {
            Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
        } else {
            PacketFactory.currentUser = "Kết nối server...";
            Packet connectRequest;
            if (!PacketFactory.sendSimple(connectRequest = PacketFactory.newLoginRequest((byte) 0))) {
                return;
            }
            String savedName = hintText;
            String savedPassword = detailText;
            String savedMail = savedEmail;
            // Mode 1 first sends a guest login with the saved credentials and stores them before
            // the normal auth request.
            if (loginMode == 1) {
                Packet guestRequest;
                if (!PacketFactory.sendSimple(guestRequest = PacketFactory.newGuestLogin(savedName, savedPassword))) {
                    return;
                }
                // luu vao tai khoan save
                username = savedName;
                password = savedPassword;
                email = savedMail;
                SaveData.save();
            }

            PacketFactory.currentUser = "Đang đăng nhập...";
            Packet authRequest;
            // Auth is sent with hintText and detailText, while the values saved afterwards are the
            // copies taken before mode 1 ran.
            if (!PacketFactory.sendSimple(authRequest = PacketFactory.newAuthRequest(hintText, detailText))) {
                return;
            }

            // luu vao tai khoan save
            username = savedName;
            password = savedPassword;
            email = savedMail;
            SaveData.save();

            PacketFactory.currentUser = "Tải danh sách server...";

            Packet listRequest;
            if (!PacketFactory.sendSimple(listRequest = PacketFactory.newDisconnect())) {
                return;
            }

            boolean connected;
            // Mode 2 returns as soon as the connection to the selected server succeeds. Every
            // other path ends at addEffect(8).
            if (loginMode == 2 && (connected = ActionDispatcher.connectToServer(null, ServerInfo.findSelected(), true))) {
                return;
            }

            addEffect(8);
        }
    }

    public static void setActorFlag(MapObject actor, int flag, boolean enabled) {
        if (actor == null) {
            return;
        }

        actor.setStateFlag(enabled, flag);
        // Only flags 8192, 16384 and 32768 refresh the dialog after the state change.
        if (flag == 8192 || flag == 16384 || flag == 32768) {
            Screen.showDialog();
        }

    }

    public static void castSkillEffect(boolean auto) {
        if (player == null) {
            return;
        }

        if (player.isDead()) {
            return;
        }

        // Automatic checks are skipped during battle, but a manual call still goes ahead.
        if (auto && player.isInBattle()) {
            return;
        }

        if (GameCanvas.hasCurrentScreen()) {
            return;
        }

        Mission[] missions;
        if ((missions = player.missions) == null) {
            return;
        }
        for (int index = 0; index < missions.length; index++) {
            Mission mission;
            // chi xu ly nhiem vu chua duoc danh dau 0x00100000
            if ((mission = missions[index]) != null && mission.isTimed() && (mission.flags & 0x00100000) == 0 && mission.meetsGoals(player)) {
                mission.flags |= 0x00100000;
                Screen.closeAll();
                if (!auto) {
                    player.syncState();
                }

                Quest2.showTaskDialog(player, mission, null, (byte) 13);
                break;
            }
        }
    }

    public static int[] scaleStats(int[] stats) {
        // Integer.MAX_VALUE is used as the cap, which means the value is effectively uncapped.
        return capStats(stats, 2147483647);
    }

    public static int[] capStats(int[] stats, int cap) {
        // stats[0] is a currency code and stats[1] is its amount. Codes 0x0b, 0x0c and 0x0d map to
        // result slots 0, 1 and 2, matching KNB, leaf and silver in the other methods. Any other
        // code gives all zeros, and an array shorter than 2 gives null.
        if (stats != null && stats.length >= 2) {
            int[] result = new int[3];
            switch (stats[0]) {
                case 0x0d:
                    result[2] = MathUtil.addCapped(result[2], stats[1], 0, cap);
                    break;
                case 0x0c:
                    result[1] = MathUtil.addCapped(result[1], stats[1], 0, cap);
                    break;
                case 0x0b:
                    result[0] = MathUtil.addCapped(result[0], stats[1], 0, cap);
                    break;
                default:
                    break;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Kiem tra co thong bao moi khong.
     */
    public static boolean hasNotification() {
        if (promptEditProfile(false, true)) {
            return true;
        } else if (!(bag == null || bag.isEmpty())) {
            for (int index = 0; index < bag.size(); ++index) {
                GuildRole entry;
                // Entries with mode 0x64 do not count as new notifications.
                if ((entry = (GuildRole) bag.elementAt(index)) != null && entry.mode != 0x64) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Them thong bao moi (toi da 20).
     */
    public static void addNotification(GuildRole entry) {
        if (entry == null) {
            return;
        } else {
            if (bag == null) {
                bag = new Vector();
            }
            // chi giu toi da 20 thong bao moi
            while (bag.size() >= 20) {
                // When the list holds 20 or more entries, index 19 is removed on each pass until
                // only 19 remain, so after the insert at the front the list never exceeds 20
                // entries. Entries past index 19 survive until the size falls to 20.
                bag.removeElementAt(19);
            }

            bag.insertElementAt(entry, 0);
            Screen.showDialog();

        }
    }

    public static void refreshNotifications() {
        // The entry with id -1 is removed first and added again below only while the profile
        // prompt applies, so there is never more than one copy of it. Its expiry is set one day
        // ahead, which is 86400000 ms.
        removeNotificationById(-1);
        if (promptEditProfile(false, true)) {
            addNotification(GuildRole.createDetailed(-1, 0, (byte) 101, System.currentTimeMillis() + 86400000L, "Khách (Đề cử) ", "Sửa thông tin tài khoản ", "", ""));
        }

        // The walk runs from the end toward the front so that removing an element does not shift
        // entries that have not been visited yet. Entries that are null, expired or tied to a
        // missing session are dropped.
        for (int index = bag.size() - 1; index >= 0; --index) {
            GuildRole entry;
            if ((entry = (GuildRole) bag.elementAt(index)) == null) {
                bag.removeElementAt(index);
            } else {
                if (System.currentTimeMillis() > entry.expiry) {
                    // removeElement drops the first equal element, and because the loop walks
                    // backward the index still stays valid after the removal.
                    bag.removeElement(entry);
                    continue;
                }

                byte entryMode;
                // Entries of mode 1 to 3 are dropped when no session matches their capacity value.
                if (((entryMode = entry.mode) == 1 || entryMode == 2 || entryMode == 3) && getSession(entry.capacity) == null) {
                    bag.removeElement(entry);
                }
            }
        }
    }

    public static void removeNotificationById(int id) {
        for (int index = 0; bag != null && index < bag.size(); ++index) {
            GuildRole entry;
            // Only the first entry whose count matches the id is removed.
            if ((entry = (GuildRole) bag.elementAt(index)) != null && entry.count == id) {
                bag.removeElement(entry);
                break;
            }
        }
    }

    /**
     * Dich chuyen toi vi tri doi tuong.
     */
    public static void transferActor(MapObject target) {
        if (target == null) {
            return;
        }

        Player4 self;
        Inventory inventory;
        if ((self = player) == null || (inventory = self.inventory) == null) {
            return;
        }
        // dich chuyen toi ban doi
        if (self.playerId == target.getObjectId()) {
            Packet request;
            Packet reply;
            if (!PacketFactory.sendSimple(request = PacketFactory.newBoostRequest()) || (reply = PacketFactory.getCurrentRequest()) == null) {
                return;
            }

            PacketFactory.processPacket(reply);
            GameCanvas.setPendingMessage(TextTables.getText(0x0f), "Dịch chuyển tới bên bạn đời thành công!");
            return;
        }

        if (!ConnectCheck.checkReady()) {
            return;
        }

        Packet request;
        // The transfer uses a blocking send. The numbers 90 and 180 are passed through to
        // sendBlocking as given.
        if (!PacketFactory.sendBlocking(request = PacketFactory.newHeartbeatRequest(target.getObjectId()), 90, 180)) {
            return;
        }

        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null) {
            return;
        }
        short slot = reply.readShort();
        // A negative slot means the transfer failed, and the reply then carries the error text.
        if (slot < 0) {
            Screen.createErrorWindow(reply.readString());
            return;
        }
        inventory.updateSlot(slot, 1);
        Screen.closeAll();
        byte moveType;
        // Move type 1 carries the new position as two bytes. Move type 2 hands the rest of the
        // reply to processPacket.
        if ((moveType = reply.readByte()) == 1) {
            self.setPosition(reply.readByte(), reply.readByte());
        } else if (moveType == 2) {
            PacketFactory.processPacket(reply);
        }

        GameCanvas.setPendingMessage(TextTables.getText(0x0f), "Dịch chuyển thành công");
    }

    public static void confirmQuit() {
        byte choice;
        if ((choice = Screen.runDialogWithIcon("Rời game", "Đồng ý thoát game không?", 3)) == 20) {
            return;
        }

        GameCanvas.showText(headerText);
    }

    public static boolean isGuestName(String name) {
        if (MathUtil.isBlank(name)) {
            return false;
        } else return name.startsWith("Khách");
    }

    public static boolean isGdName(String name) {
        try {
            if (MathUtil.isBlank(name)) {
                return false;
            } else {
                String lower;
                if (!(lower = name.toLowerCase()).startsWith("gd")) {
                    return false;
                } else {
                    // Names are matched without regard to case, so the text after "gd" must be
                    // digits only. Any exception is treated as not matching.
                    return MathUtil.isDigits(lower.substring("gd".length()));
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Kiem tra tai khoan khach. Tra ve true neu la khach (da hoi co dang ky khong).
     */
    public static boolean requireRegistration() {
        if (!promptEditProfile(false, false)) {
            return false;
        } else {
            byte choice;
            // Both dialog answers return true. Only an answer other than 20 opens the registration
            // prompt.
            if ((choice = Screen.runDialogWithIcon("Khách đăng kí ", "Tài khoản khách không thể thao tác chức năng này, hãy đăng kí xong rồi thực hiện, đăng kí không?", 3)) == 20) {
                return true;
            } else {
                promptEditProfile(true, false);
                return true;
            }
        }
    }

}
