package game3;

import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher2 {
    public static int[] numbers;
    public static boolean flag;
    public static Border border;
    public static int count;
    public static int index;
    public static int offset;
    public static String account;
    public static String password;
    private static String email;
    public static String savedAccount;
    public static String savedPassword;
    private static String savedEmail;
    public static int amount;
    public static byte kind;
    public static byte subKind;
    public static Vector entries;
    public static Vector decomposeItems;
    public static Player4 player;
    public static TileMap tileMap;
    public static Hashtable cache;
    public static Hashtable itemDefs;
    public static long lastTime;
    private static byte buffLevel;

    public static boolean promptEditProfile(boolean showDialog, boolean requireStrength) {
        MapObject self;
        String name = "";
        if ((self = player) != null) {
            name = self.getName();
            // With requireStrength set, a player whose strength is below 1 gets no prompt at all.
            // This check happens before the name is examined.
            if (requireStrength && self.getStrength() < 1) {
                return false;
            }
        }

        String message;
        Vector labels;
        Vector actions;
        String accountName;
        // A guest character name takes priority over a gd account name. Only one prompt is ever
        // shown per call, and a guest name returns true even when showDialog is false.
        if (isGuestName(name)) {
            if (showDialog) {
                Screen.closeAll();
                // self is non-null here only when player was set. With no player the name stays
                // "", so this line is reached only if isGuestName accepts "".
                message = Formatter.fillPlaceholder("Chào %U, hãy sửa thông tin nhân vật sẽ nhận được phần thưởng phong phú!", self.getName());
                labels = new Vector();
                actions = new Vector();
                MathUtil.addOption(labels, "Sửa thông tin nhân vật", actions, 11254);
                MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
                Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte)15, null);
            }

            return true;
        } else if (isGdName(accountName = account)) {
            // If a kind-16 window is already open the prompt is treated as shown, so repeated
            // calls do not stack dialogs.
            if (Screen.findWindowByIdAndKind(15, 16) != null) {
                return true;
            } else {
                if (showDialog) {
                    // Other windows are closed only in state 20. In other states the account
                    // prompt opens on top of what is showing.
                    if (GameCanvas.state == 20) {
                        Screen.closeAll();
                    }

                    message = Formatter.fillPlaceholder("Tài khoản %U, hãy sửa thông tin tài khoản!", accountName);
                    labels = new Vector();
                    actions = new Vector();
                    MathUtil.addOption(labels, "Sửa thông tin tài khoản ", actions, 11255);
                    MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
                    Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte)16, null);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean editCharacter() {
        return applyCharacterEdit(true, -1);
    }

    private static boolean applyCharacterEdit(boolean rename, int itemId) {
        Player4 self;
        if ((self = player) == null) {
            Screen.createErrorWindow("Hãy đăng nhập vào game!");
            return false;
        } else {
            String name = self.getName();
            if (rename && !isGuestName(name)) {
                return false;
            } else {
                ActionForm form;
                Packet input;
                String newName;
                // A null draft means the form was cancelled. A blank name is rejected before
                // anything is sent.
                if ((input = ActionForm.awaitDraft(form = ActionForm.createEditCharacterForm(""))) == null) {
                    return false;
                } else if (MathUtil.isBlank(newName = input.readString())) {
                    return false;
                } else {
                    Packet request;
                    if (rename) {
                        request = PacketFactory.newNameRequest(newName);
                    } else {
                        request = PacketFactory.newChangeRequest(newName, itemId);
                    }

                    if (!PacketFactory.sendSimple(request)) {
                        return false;
                    } else {
                        Packet response;
                        if ((response = PacketFactory.getCurrentRequest()) == null) {
                            return false;
                        }
                        byte result;
                        Screen window;
                        // A negative result carries an error text. The local name is changed only
                        // on success, so a failed request leaves it as it was.
                        if ((result = response.readByte()) < 0) {
                            window = Screen.createInfoWindow(response.readString());
                            if (rename) {
                                window.setMode((byte)101);
                            }

                            return false;
                        } else {
                            self.setName(newName);
                            String message;
                            if (rename) {
                                StringBuffer report = new StringBuffer();
                                // Result 1 means the response also carries an experience report,
                                // which must be read from the same packet.
                                if (result == 1) {
                                    PacketFactory.appendExpReport(response, self, report);
                                }

                                message = (new StringBuffer()).append("Sửa thông tin nhân vật thành công!\n").append(report.toString()).toString();
                                // Called again after renaming, so a remaining gd account prompt
                                // can follow.
                                promptEditProfile(true, false);
                                Screen.createErrorWindow(message);
                            } else {
                                if (self.inventory != null) {
                                    // In the item-based rename path, the used item's count is set
                                    // to 1 through its id cast to short.
                                    self.inventory.setAmount((short)itemId, 1);
                                }

                                Screen.createErrorWindow("Sửa thông tin nhân vật thành công!");
                            }

                            return true;
                        }
                    }
                }
            }
        }
    }

    public static void editAccountInfo() {
        String currentAccount = account;
        String currentPassword = password;
        if (isGdName(currentAccount)) {
            ActionForm form;
            Packet input;
            if ((input = ActionForm.awaitDraft(form = ActionForm.createEditAccountForm("", ""))) == null) {
                return;
            } else {
                String newAccount = input.readString();
                String newPassword = input.readString();
                if (!MathUtil.isBlank(newAccount) && !MathUtil.isBlank(newPassword)) {
                    Packet request;
                    Packet response;
                    if (!PacketFactory.sendSimple(request = PacketFactory.newAccountRequest(currentAccount, currentPassword, newAccount, newPassword))) {
                        return;
                    } else if ((response = PacketFactory.getCurrentRequest()) == null) {
                        return;
                    } else {
                        byte result;
                        if ((result = response.readByte()) < 0) {
                            Screen.createInfoWindow(response.readString()).setMode((byte)102);
                            // Result -4 carries an extra string, which is read only to consume it
                            // from the packet.
                            if (result == -4) {
                                response.readString();
                            }

                        } else {
                            // The live credentials and the saved copies are updated together
                            // before saving, so the next login uses the new pair.
                            account = newAccount;
                            password = newPassword;
                            savedAccount = account;
                            savedPassword = password;
                            SaveData.save();
                            Screen.createErrorWindow("Sửa thông tin tài khoản thành công!");
                        }
                    }
                }
            }
        }
    }

    public static boolean sendPasswordRecovery(boolean prompt) {
        String currentAccount = account;
        String currentPassword = password;
        ActionForm form;
        Packet input;
        if ((input = ActionForm.awaitDraft(form = ActionForm.createRegisterForm(email, false))) == null) {
            return false;
        } else {
            String newEmail = input.readString();
            Packet request;
            if (!PacketFactory.sendSimple(request = PacketFactory.newCredentialRequest(currentAccount, currentPassword, newEmail, false))) {
                return false;
            } else {
                // The email is stored and saved only after the request is sent. It is kept whether
                // or not the server later accepts it.
                email = newEmail;
                savedEmail = newEmail;
                SaveData.save();
                Screen.createErrorWindow(Formatter.fillPlaceholder("%U hãy nhớ kĩ!", (new StringBuffer()).append("Đã gửi yêu cầu, trong 30 phút hãy vào hòm thư để tiến hành bước tiếp theo.").append("\n").append(ColorText.colorize((new StringBuffer()).append("Email đăng kí của bạn là ").append(email).append("!").toString(), 65280)).append("\n").toString()));
                return true;
            }
        }
    }

    public static void showAccountMenu() {
        Vector labels = new Vector();
        Vector actions = new Vector();
        MathUtil.addOption(labels, "Trang chủ", actions, 11258);
        MathUtil.addOption(labels, "Sửa mật mã", actions, 11270);
        MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
        Screen.createListWindow(MathUtil.toStringArray(labels), actions, -1, ActionDispatcher.getInstance(), (byte)25, null);
    }

    public static boolean sendRecoveryRequestA() {
        if (!PacketFactory.isHttpConnected()) {
            if (!PacketFactory.tryHttp()) {
                Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }

        // Request 10011 takes a selector byte: 1 here, 2 for request B and 3 for request C. The
        // reply's result decides the form layout, and only result 2 carries an extra text.
        Packet packet = new Packet(10011);
        packet.writeByte((byte)1);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return false;
        } else {
            byte result = packet.readByte();
            String text = "";
            if (result == 2) {
                text = packet.readString();
            }

            ActionForm form;
            if ((packet = ActionForm.awaitDraft(form = ActionForm.createPasswordResetForm(result, text))) == null) {
                return false;
            } else {
                String first = packet.readString();
                String second = packet.readString();
                if (!PacketFactory.sendSimple(packet = PacketFactory.newTokenRequest(first, second))) {
                    return false;
                } else {
                    // Unlike the first reply, this one is not null-checked, so a missing response
                    // throws here.
                    result = (packet = PacketFactory.getCurrentRequest()).readByte();
                    if (result == 1) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.");
                    } else if (result == 2) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy vào hòm thư để xem thông tin.");
                    }

                    return true;
                }
            }
        }
    }

    public static boolean sendRecoveryRequestB() {
        if (!PacketFactory.isHttpConnected()) {
            if (!PacketFactory.tryHttp()) {
                Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }

        Packet packet = new Packet(10011);
        packet.writeByte((byte)2);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return false;
        } else {
            byte result = packet.readByte();
            String text = "";
            if (result == 2) {
                text = packet.readString();
            }

            ActionForm form;
            if ((packet = ActionForm.awaitDraft(form = ActionForm.createAccountRecoveryForm(result, text))) == null) {
                return false;
            } else {
                String query = packet.readString();
                if (!PacketFactory.sendSimple(packet = PacketFactory.newSearchRequest(query))) {
                    return false;
                } else {
                    result = (packet = PacketFactory.getCurrentRequest()).readByte();
                    if (result == 1) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.");
                    } else if (result == 2) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy vào hòm thư để xem thông tin.");
                    }

                    return true;
                }
            }
        }
    }

    public static boolean changePassword() {
        ActionForm form;
        Packet packet;
        if ((packet = ActionForm.awaitDraft(form = ActionForm.createChangePasswordForm())) == null) {
            return false;
        } else {
            String accountName = packet.readString();
            String oldPassword = packet.readString();
            String newPassword = packet.readString();
            if (!PacketFactory.isHttpConnected()) {
                if (!PacketFactory.tryHttp()) {
                    Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                    return false;
                }
            }

            // An empty new-account field asks the server to change only the password.
            if (!PacketFactory.sendSimple(packet = PacketFactory.newAccountRequest(accountName, oldPassword, "", newPassword))) {
                return false;
            } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
                return false;
            } else {
                byte result;
                if ((result = packet.readByte()) < 0) {
                    Screen.createInfoWindow(packet.readString());
                    return false;
                } else {
                    // The reply's flag sets or clears status bit 1048576 on the player. Without a
                    // player the routine returns false even though the server has already applied
                    // the change.
                    boolean enabled = packet.readBoolean();
                    MapObject self;
                    if ((self = player) == null) {
                        return false;
                    } else {
                        if (enabled) {
                            self.addStatus(1048576);
                        } else {
                            self.removeStatus(1048576);
                        }

                        // Stored credentials are updated only when the changed account is the one
                        // logged in.
                        if (account != null && account.equals(accountName)) {
                            password = newPassword;
                            savedPassword = newPassword;
                            SaveData.save();
                        }

                        Screen.createErrorWindow("Thay đổi mật khẩu thành công!");
                        return true;
                    }
                }
            }
        }
    }

    public static boolean sendRecoveryRequestC() {
        if (!PacketFactory.isHttpConnected()) {
            if (!PacketFactory.tryHttp()) {
                Screen.createErrorWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }

        Packet packet = new Packet(10011);
        packet.writeByte((byte)3);
        if (!PacketFactory.sendSimple(packet)) {
            return false;
        } else if ((packet = PacketFactory.getCurrentRequest()) == null) {
            return false;
        } else {
            byte result = packet.readByte();
            String text = "";
            if (result == 2) {
                text = packet.readString();
            }

            ActionForm form;
            if ((packet = ActionForm.awaitDraft(form = ActionForm.createCancelRegisterForm(result, text))) == null) {
                return false;
            } else {
                String first = packet.readString();
                String second = packet.readString();
                if (!PacketFactory.sendSimple(packet = PacketFactory.newBindRequest(first, second))) {
                    return false;
                } else {
                    result = (packet = PacketFactory.getCurrentRequest()).readByte();
                    if (result == 1) {
                        Screen.createErrorWindow("Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.");
                    } else if (result == 2) {
                        Screen.createErrorWindow((new StringBuffer()).append("Đã gửi yêu cầu, trong 30 phút hãy vào hòm thư để tiến hành bước tiếp theo.").toString());
                    }

                    return true;
                }
            }
        }
    }

    public static void useHpPotion(Player4 target) {
        if (target != null) {
            try {
                int currentHp = target.getStat(2);
                int maxHp = target.getStat(29);
                if (currentHp >= maxHp) {
                    MessageBoard.addText("Điểm HP đầy, không cần dùng vật phẩm hồi phục ");
                    return;
                } else {
                    Player4 self;
                    Vector potions;
                    if ((self = player) == null) {
                        potions = null;
                    } else {
                        Inventory inventory;
                        if ((inventory = self.inventory) == null) {
                            potions = null;
                        } else {
                            // collect HP items sorted by recovery amount, smallest first
                            Vector sorted = new Vector();
                            nextSlot:
                            for (int slot = 30; slot <= inventory.slotCount; ++slot) {
                                Item3 item;
                                int recovery;
                                if ((item = inventory.getItem(slot)) != null && (recovery = item.sumEffectFor(50)) > 0 && (item.hasFlag(1) || item.hasFlag(3))) {
                                    // Insertion sort. The first position whose recovery is at
                                    // least the new item's takes it, and reaching the last element
                                    // appends it. With a list of 20,40 a 30 goes to index 1, and a
                                    // 50 goes to the end.
                                    if (!sorted.isEmpty()) {
                                        int pos = 0;
                                        while (true) {
                                            // This is reached only when the list was emptied
                                            // during the scan. In that case the item is dropped
                                            // rather than added.
                                            if (pos >= sorted.size()) {
                                                continue nextSlot;
                                            }
                                            if (recovery <= ((Item3) sorted.elementAt(pos)).sumEffectFor(50)) {
                                                sorted.insertElementAt(item, pos);
                                                continue nextSlot;
                                            }
                                            if (pos == sorted.size() - 1) {
                                                sorted.addElement(item);
                                                continue nextSlot;
                                            }
                                            ++pos;
                                        }
                                    }
                                    // Used only for the first qualifying item, when the list is
                                    // still empty.
                                    sorted.insertElementAt(item, 0);
                                }
                            }
                            potions = sorted;
                        }
                    }

                    // Cheapest potions are used first, so a small shortfall does not spend a large
                    // potion.
                    if (potions != null && potions.size() > 0) {
                        boolean stop = false;
                        StringBuffer report = new StringBuffer();

                        for (int idx = 0; idx < potions.size(); ++idx) {
                            Item3 item;
                            if ((item = (Item3) potions.elementAt(idx)) != null) {
                                int used = 0;
                                // grade is taken as the number of uses this item allows. A grade
                                // of zero or less skips the item, but it still appears in the
                                // report with a count of 0.
                                short uses = item.grade;

                                for (int k = 0; k < uses; ++k) {
                                    // A failed use ends the whole routine, not just this item,
                                    // because stop also breaks the outer loop.
                                    if (!useItem(player, item, false)) {
                                        stop = true;
                                        break;
                                    }

                                    // HP is read again after every use, and the routine stops as
                                    // soon as it reaches the maxHp read at entry. With 80/100 HP
                                    // and a 15-point potion, two uses are made and the report
                                    // shows 2.
                                    int hp = target.getStat(2);
                                    ++used;
                                    if (hp >= maxHp) {
                                        stop = true;
                                        break;
                                    }
                                }

                                report.append(Formatter.fillPlaceholder("Dùng %U", (new StringBuffer()).append(item.getBaseText(true)).append(TextTables.getText(64)).append(used).append("\n").toString()));
                                if (stop) {
                                    break;
                                }
                            }
                        }

                        MessageBoard.addBanner(report.toString(), 0);
                        return;
                    } else {
                        MessageBoard.addText("Không có vật phẩm hồi HP ");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Equips the single item of type 32 only when slot 1 is empty and exactly one such item exists
     * from slot 30 onward. Zero or two or more matches leave everything unchanged and return
     * false.
     */
    private static boolean useUniqueItem(Player4 target) {
        if (target == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = target.inventory) == null) {
                return false;
            } else if (inventory.getItem(1) != null) {
                return false;
            } else {
                Item3 found = null;
                int matches = 0;

                for (int slot = 30; slot <= inventory.slotCount; ++slot) {
                    Item3 item;
                    if ((item = inventory.getItem(slot)) != null && item.itemType == 32) {
                        found = item;
                        ++matches;
                    }
                }

                if (matches == 1) {
                    equipItem(target, found);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Units other than the player always get the default of 6. Only the player gets the computed
     * level.
     */
    public static byte getBuffLevel(MapObject unit) {
        return unit == player ? buffLevel : 6;
    }

    public static void updateBuffLevel() {
        if (player == null || player.inventory == null) {
            return;
        }
        // Resets to the default before reading slot 15, so removing that item drops the level back
        // to 6.
        buffLevel = 6;

        Item3 item;
        if ((item = player.inventory.getItem(15)) == null) {
            return;
        }
        int level;
        // The effect-111 total is capped at 24, and a non-positive total keeps the default 6. For
        // example, 30 gives 24, 10 gives 10, and 0 gives 6.
        if ((level = item.sumEffectFor(111)) >= 24) {
            level = 24;
        }

        if (level > 0) {
            buffLevel = (byte) level;
        }
    }

    public static void handleServerError(Packet packet, int code) {
        if (packet != null) {
            String text = packet.readString();
            // Code -100 carries a shop id after the text. Choice 10 in the dialog opens that shop.
            if (code == -100) {
                short shopId = packet.readShort();
                byte choice;
                if ((choice = Screen.runDialogWithIcon("System", Formatter.fillPlaceholder("%U có vào tiệm mua không?", (new StringBuffer()).append(text).append("\n").toString()), 3)) == 10) {
                    Screen.closeAll();
                    handleMenuAction(shopId, (Quest2)null);
                }

            } else {
                Screen.createWindow(TextTables.getText(14), text, true);
            }
        }
    }

    public static boolean isPlayerReady(byte mode) {
        if (player == null) {
            return false;
        } else {
            byte rank;
            // Only rank 1 counts as ready. The mode argument is ignored.
            if ((rank = player.getRank()) == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static void showBuffInfo() {
        if (player == null) {
            return;
        }
        if (!player.hasBuff() && !player.hasCountryBuff()) {
            Screen.createErrorWindow("Không có hiệu ứng BUFF!");
            return;
        }
        String message = "";
        if (player.hasCountryBuff()) {
            message += "/c00FF00Quốc gia chúc phúc (+5% mọi thuộc tính cơ bản)/p\n";
        }
        if (player.hasBuff()) {
            short tier = player.buffTier;
            short value = player.buffValue;

            String text;
            // The country line is included in the text tested for blankness. Because of that, a
            // blank power description still shows the country line, and the whole message is
            // colored green or red by the sign of value.
            if (MathUtil.isBlank(text = message + GameData.describePower(tier, value))) {
                return;
            }
            message = ColorText.colorize(text, value > 0 ? 65280 : 16711680);
        }
        Screen.createErrorWindow(message);
    }

    public static void addFriend(Screen screen) {
        if (!ConnectCheck.isOnlineReady()) {
            return;
        }

        try {
            ActionForm form;
            Packet input;
            if ((input = ActionForm.awaitDraft(form = ActionForm.createAddFriendForm())) == null) {
                return;
            } else {
                byte mode = input.readByte();
                String target = input.readString();
                Packet request = null;
                // Mode 1 treats the input as a position relative to the player's id, and mode 2
                // sends it as a name. Any other mode leaves request null.
                switch (mode) {
                    case 1:
                        request = PacketFactory.createTypedPacket((byte) 0, GameData.parsePosition(target, getPlayerId()));
                        break;
                    case 2:
                        request = PacketFactory.createStringPacket((byte) 0, target);
                        break;
                    default:
                        break;
                }

                if (!PacketFactory.sendSimple(request)) {
                    return;
                }

                Screen.createErrorWindow("Thêm bạn thành công");
                if (screen != null) {
                    screen.notifyHandler(141);
                }
            }
        } catch (Exception e) {
            Screen.createErrorWindow("Nhập lỗi, quy cách không phù hợp");
            return;
        }
    }

    public static boolean setDecomposeItem(Screen screen, Item3 item, boolean add) {
        if (!ConnectCheck.isOnlineReady()) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (decomposeItems == null) {
            decomposeItems = new Vector();
        }
        if (add) {
            // Capped at 30 entries. Adding the same item twice is not prevented, and removing it
            // takes out only one copy.
            if (decomposeItems.size() >= 30) {
                Screen.createErrorWindow("Vật phẩm ô phân giải không quá 30 cái!");
                return false;
            }
            decomposeItems.addElement(item);
        } else {
            decomposeItems.removeElement(item);
        }
        // An item is protected while it sits in the decompose list and unprotected when it is
        // removed.
        item.setProtected(add);
        if (screen != null) {
            screen.notifyHandler(150);
        }
        return true;
    }

    public static boolean decomposeAll(Screen screen) {
        if (!ConnectCheck.isOnlineReady()) {
            return false;
        }
        Vector items;
        if ((items = decomposeItems) == null || items.isEmpty()) {
            Screen.createErrorWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
            return false;
        }
        int total = 0;
        String list = "";
        for (int idx = 0; idx < items.size(); ++idx) {
            Item3 item;
            if ((item = (Item3) items.elementAt(idx)) != null) {
                list = list + item.getBaseText(true) + "\n";
                total += item.duration;
            }
        }

        // Catches a list that holds only null entries, which passes the isEmpty check above.
        if (MathUtil.isBlank(list)) {
            Screen.createErrorWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
            return false;
        }
        // The fee is half the summed duration, rounded down. For example, durations 7 and 6 give
        // 13 and a fee of 6.
        int fee = total / 2;
        String message = Formatter.formatArgs("/cFF0000Chú ý sau khi phân giải không thể hoàn nguyên!/p\nCần thu phí: /cc45712%U/p Danh sách trang bị phân giải như sau: %U", new String[]{("Bạc" + fee + "\n"), ("\n" + list)});
        Vector labels = new Vector();
        Vector actions = new Vector();
        MathUtil.addOption(labels, "Phân giải tất cả", actions, 11182);
        MathUtil.addOption(labels, TextTables.getText(4), actions, -1);
        Screen.createTextWindow(message, MathUtil.toStringArray(labels), actions, ActionDispatcher.getInstance(), (byte) 25, screen);
        return true;
    }
}
