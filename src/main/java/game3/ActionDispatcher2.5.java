package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher2 {
    public static int[] slots;

    public static boolean busy;

    private static int counter;

    private static int[] hintRect;

    public static Border bagHelper;

    public static int state;

    public static String headerText;

    public static int cursor;

    public static int count;

    public static long timestamp;

    public static boolean paused;

    private static String labelCache;

    public static short levelLimit;

    public static short forgeType;

    public static int count2;

    public static int count3;

    public static byte mode3;

    public static Vector bag;

    public static Player4 player;

    public static Hashtable cache;

    public static long lastTime;

    public static Vector candidates;

    private static byte buffLevel;

    public static int mode2;

    private static boolean initialized;

    public static boolean openShop(Player4 p) {
        if (p == null || p.inventory == null)
            return false;
        String _key = "VIP";
        // The inventory is cleared before the request, so it stays empty if sending or reading
        // fails.
        p.inventory.clear();
        Packet packet = PacketFactory.newRefreshRequest();
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        // Item count of the reply; 0 together with a failed isValidTarget check means access was
        // refused and no items follow.
        byte b = packet_Client2.readByte();
        if (b == 0 && !isValidTarget(p)) {
            String confirm = ScreenUtil.formatArgs(
                    "Bạn không phải %U, không thể mở kho %U. Có mở đặc quyền %U không?",
                    new String[] { _key, _key, _key });
            // An expired privilege (VIP level above 0 but effect gone) replaces the open prompt
            // with a renew prompt.
            if (p.getVipLevel() > 0 && lacksEffect(p))
                confirm = ScreenUtil.formatArgs(
                        "Đặc quyền %U của bạn đã quá hạn, duy trì xong có thể tiếp tục hưởng quyền %U! Có duy trì %U không?",
                        new String[] { _key, _key, _key });
            // Dialog result 20 is treated as refusal here and in the other dialogs of this class.
            byte i = Screen.runDialogWithIcon(
                    TextTables.getText(15), confirm, 3);
            if (i == 20)
                return false;
            Screen.closeAll();
            // Slot 17 is read as the card to show; the method still returns false after showing it
            // because the shop did not open.
            Item3 _card = p.inventory.getItemAt(17);
            if (_card == null)
                return false;
            Player2.showItemDetail(_card, null);
            return false;
        }
        Vector items = new Vector();
        // A negative count reads no items and installs an empty list.
        for (int j = 0; j < b; j++) {
            Item3 pack = Item3.parsePacket(packet_Client2);
            items.addElement(pack);
        }
        p.inventory.setItems(items);
        return true;
    }

    public static boolean stashItem(Player4 player, Item3 item, int i) {
        if (player == null || player.inventory == null || item == null)
            return false;
        if (item.isTradeRestricted()) {
            Screen.createErrorWindow(
                    "Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        if (i != 0 && i != 1)
            return false;
        Packet packet = PacketFactory.newSellRequest(i, item.useType);
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        // Mode 0 frees the typed slot only when the slot is valid and the item was removed from
        // the list; mode 1 adds to the list. Either way the server reply counts as success.
        switch (i) {
            case 0: {
                Inventory inventory = player.inventory;
                short slot = item.useType;
                if (!inventory.isStashSlotValid((int)slot) || !inventory.removeAt((short)inventory.indexOf(item)))
                    break;
                inventory.slotItems[slot] = null;
                break;
            }
            case 1:
                player.inventory.addItem(item);
                break;
        }
        return true;
    }

    public static boolean retrieveItem(Player4 player, Item3 item, int i) {
        if (player == null || player.inventory == null || item == null)
            return false;
        if (item.isTradeRestricted()) {
            Screen.createErrorWindow(
                    "Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        if (i != 0 && i != 1)
            return false;
        Packet packet = PacketFactory.newBuyRequest(i, item.useType);
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        // Mirrors stashItem, but mode 1 removes the item instead of adding it.
        switch (i) {
            case 0: {
                Inventory inventory = player.inventory;
                short slot = item.useType;
                if (!inventory.isRetrieveSlotValid((int)slot) || !inventory.removeAt((short)inventory.indexOf(item)))
                    break;
                inventory.slotItems[slot] = null;
                break;
            }
            case 1:
                player.inventory.removeItem(item);
                break;
        }
        return true;
    }

    private static void refreshStatus(Player4 target) {
        if (target == null)
            return;
        // Attribute 106 at 10 or more forces levelCap to 1; below that it follows attribute 29.
        if (target.getAttr(106) < 10) {
            target.levelCap = target.getAttr(29);
        } else {
            target.levelCap = 1;
        }
        if (GameCanvas.battle != null && !GameCanvas.battle.isFinished() &&
                target.pet != null) {
            // Auto-pet stays on in an active battle unless buff 1 is active or the target still
            // needs recalculation.
            boolean bool = true;
            if (target.isBuffActive(1) ||
                    target.needsRecalc())
                bool = false;
            target.pet.setAutoPet(bool);
        }
    }

    public static void refreshUi(boolean flag, boolean now) {
        Player4 me = player;
        if (me == null)
            return;
        // Counts for id 98 are applied as stat changes 2 and 3 only when now is false.
        if (!now) {
            Player4 self = me;
            if (self != null) {
                int j = 98;
                int k = self.getCount(j, false);
                if (k > 0) {
                    GameData.applyStatChange(self, 2, k, true, 29);
                    GameData.applyStatChange(self, 3, k, true, 30);
                }
            }
        }
        Player4 current = me;
        if (current != null) {
            if (current.needsRecalc())
                refreshStatus(current);
            Player4 partner = (Player4)current.getEquippedPet();
            if (partner != null && partner.needsRecalc())
                refreshStatus(partner);
            MapObject[] buffers = current.getFollowers();
            if (buffers != null)
                for (int l = 0; l < buffers.length; l++) {
                    Buff buff = (Buff)buffers[l];
                    if (buff != null) {
                        if (buff.needsRecalc())
                            refreshStatus(buff);
                        Player4 followerPartner = (Buff)buff.getEquippedPet();
                        if (followerPartner != null && followerPartner.needsRecalc())
                            refreshStatus(followerPartner);
                    }
                }
        }
        Inventory inventory = me.inventory;
        if (inventory == null)
            return;
        inventory.refresh();
        int slotMode = 0;
        // slotMode is always 0, so only the (-1, 1) branch runs.
        if (slotMode != 0) {
            inventory.setSlotState(-10, (byte)2);
        } else {
            inventory.setSlotState(-1, (byte)1);
        }
        me.refreshAll();
    }

    public static void handleMenuAction(short id, Callback cb) {
        Callback cb2 = cb;
        Packet packet;
        boolean handled = true;
        switch (id) {
            case 10033:
                Tournament.open((byte)1, true);
                break;
            case 10034:
                Tournament.open((byte)2, true);
                break;
            case 10002:
                ActionForm ui = ActionForm.createNationNameForm("Tạo quốc gia ", "");
                packet = ActionForm.awaitDraft(ui);
                if (packet != null) {
                    String _name = packet.readString();
                    Nation.createNationNamed(_name);
                } else {
                    handled = false;
                }
                break;
            case 10001:
                if (player != null) {
                    String msg = ScreenUtil.fillPlaceholder(
                            "Sửa mọi trang bị trên người cần %U, sửa không?",
                            ColorText.colorize(new StringBuffer()
                                    .append(Inventory.describeItem(player, (short)-1, true))
                                    .append(MapObject.getCurrencyName(13)).toString(), 16711680));
                    byte st = Screen.runDialog("Sửa trang bị", msg);
                    if (st == 20)
                        break;
                    packet = new Packet(12019);
                    packet.writeShort((short)-1);
                    if (PacketFactory.sendSimple(packet)) {
                        packet = PacketFactory.getCurrentRequest();
                        if (packet != null) {
                            int cost = packet.readInt();
                            player.applyRepair(13, cost, null);
                            Inventory.describeItem(player, (short)-1, false);
                            Screen.showDialog();
                            Screen.createErrorWindow("Sửa mọi trangbị thành công!");
                        }
                    }
                }
                break;
            case 10007:
                if (!ConnectCheck.checkReady())
                    break;
                ActionForm.createInputForm("Lấy mật mã ");
                break;
            case 10004:
                packet = PacketFactory.newSetStatus(getSceneId());
                PacketFactory.sendSimple(packet);
                break;
            case 10005:
                Screen.openMissionSquad();
                break;
            case 10006:
                Mission.showOfflineList(cb2);
                break;
            case 10037:
                Screen.openStorage((byte)4, player);
                break;
            case 10008:
                Screen.openStorage((byte)0, player);
                break;
            case 10009:
                Screen.openStorage((byte)1, player);
                break;
            case 10010:
                Screen.openStorage((byte)2, player);
                break;
            case 10011:
                Battle2.requestBattle(true);
                break;
            case 10012:
                Nation.showAidRequest();
                break;
            case 10013:
                Battle2.requestBattle(false);
                break;
            case 10014:
                Screen.openCityView();
                break;
            case 10015:
                Screen.openTradeView();
                break;
            case 10016:
                Nation.sendPunishment();
                break;
            case 10003:
                Screen.openCountryCommand(new Nation(-1), (byte)2);
                break;
            case 10017:
                Screen.closeAll();
                Vector options = new Vector();
                Vector optionIds = new Vector();
                MathUtil.addOptions(options, "Yêu cầu kết hôn ", optionIds, 1);
                MathUtil.addOptions(options, TextTables.getText(4), optionIds,
                        -1);
                String txt = ScreenUtil.fillPlaceholder(
                        "/c00FF00Yêu cầu kết hôn /p\n1.Tổ đội 2 người với đối tượng kết hôn có thể yêu cầu kết hôn.\n2. Hai bên kết hôn cần trên 35, và đều chưa kết hôn.\n3.Hai bên kêt hôn cần nộp: %U",
                        labelText());
                Screen.createTextWindow(txt, MathUtil.toStringArray(options),
                        optionIds, ActionDispatcher.getInstance(), (byte)29, null);
                break;
            case 10018:
                if (ConnectCheck.checkReady() && player != null) {
                    if (player.marriageId < 0) {
                        Screen.createErrorWindow("Mi chưa kết hôn!");
                    }
                    else {
                        String w = "Mi đồng ý hủy quan hệ phu thê với /c00FF00%U/p?\nSau khi hủy hôn nhân sẽ mất đi hiệu ứng : \n1.Phu thê đồng thời online sẽ nhận được exp x /cFFFF001.1/p (Gồm exp nhiệm vụ).\n2.Giữ phu thê /cFFFF00dịch chuyển/p không cần dùng đá dịch chuyển.";
                        Screen.closeAll();
                        byte k = Screen.runDialogWithIcon("Ly hôn",
                                ScreenUtil.fillPlaceholder(w, player.spouseName), 6);
                        if (k == 20)
                            break;
                        packet = PacketFactory.newDivorceRequest();
                        if (PacketFactory.sendSimple(packet))
                            Screen.createErrorWindow("Ly hôn thành công!");
                    }
                }
                break;
            case 10019:
                PacketFactory.sendSimple(
                        PacketFactory.newQueryRequest());
                break;
            case 10031:
                Player2.loadList();
                break;
            case 10032:
                Screen.showSellPrompt();
                break;
            case 10035:
                Player2.setFlags(false, false);
                break;
            case 10036:
                Player2.setFlags(true, false);
                break;
            case 10038:
                Player2.setFlags(false, true);
                break;
            case 10039:
                Nation.claimDailyBonus();
                break;
            default:
                // No short lies strictly between 10039 and 10040, so this branch never runs.
                if (id > 10039 && id < 10040) {
                    Screen.createErrorWindow(
                            "Phiên bản hiện tại của bạn không hỗ trợ chức năng này, hãy vào giao diện tiêu đề chọn /c00ff00'Update'/p để update phiên bản!");
                    break;
                }
                // Ids 11201 to 11500 go to the command handler with flag bit 131072 set only for
                // that call.
                if (id >= 11201 && id <= 11500) {
                    setFlags(true, 131072);
                    ActionDispatcher.handleCommand((Screen)null, (int)id, (MapObject)null);
                    setFlags(false, 131072);
                    break;
                }
                handled = false;
                break;
        }
        // Unhandled ids go through the range checks in order; the first match records forgeType
        // and wins, and ids that match none open a shop.
        if (handled)
            return;
        if (GameData.isLowTier(id)) {
            forgeType = id;
            Screen.openMenu(player, (byte)0);
            return;
        }
        if (GameData.isRange10050(id)) {
            forgeType = id;
            Screen.openSelection((byte)0);
            return;
        }
        if (GameData.isRange10040(id)) {
            forgeType = id;
            Screen.openSelection((byte)1);
            return;
        }
        if (GameData.isRange10020(id)) {
            forgeType = id;
            Screen.openSelection((byte)2);
            return;
        }
        if (GameData.isRange10901(id)) {
            forgeType = id;
            Screen.openSelection((byte)3);
            return;
        }
        if (GameData.isRange10911(id)) {
            forgeType = id;
            Screen.openSelection((byte)4);
            return;
        }
        if (GameData.isRange11001(id)) {
            forgeType = id;
            CraftInfo.requestCraftInfo(id);
            return;
        }
        ShopItem.openShop(id);
    }

    public static final void useSkill(short pSkillId) {
        byte mode = GameData.getIdTier(pSkillId);
        if (mode == 1 && player.getEquippedPet() == null) {
            Screen.createErrorWindow(
                    "Hãy trang bị trân thú rồi tới tiệm kĩ năng trân thú!");
            return;
        }
        Object[] obs = readSkillData(pSkillId);
        if (obs == null)
            return;
        Vector infos = (Vector)obs[0];
        Hashtable skills = (Hashtable)obs[1];
        forgeType = pSkillId;
        Screen.createSelectionWindow(pSkillId, infos, skills);
        // The strength hint is shown at most once while initialized is true; a null player skips
        // it, although the pet check above already needs a player.
        if (mode == 0 && (player == null ? false :
                player.getStrength() <= 8 && initialized)) {
            Screen.createErrorWindow(
                    "Bạn có thể học skill để nâng cao sức chiến đấu của nhân vật!");
            initialized = false;
        }
    }

    public static Object[] readSkillData(int skillId) {
        Packet packet = PacketFactory.newSkillInfoRequest((short)skillId);
        if (!PacketFactory.sendSimple(packet))
            return null;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return null;
        short id = packet_Client2.readShort();
        // The reply must echo the requested id, otherwise it is rejected.
        if (id != skillId) {
            Screen.createErrorWindow("ID tiệm kĩ năng không phù hợp ");
            return null;
        }
        byte mode = packet_Client2.readByte();
        // A negative count carries a message string; zero means nothing can be learned.
        if (mode < 0) {
            String msg = packet_Client2.readString();
            Screen.createInfoWindow(msg);
            return null;
        }
        if (mode == 0) {
            Screen.createErrorWindow("Sở kĩ năng không có kĩ năng có thể học ");
            return null;
        }
        GameCanvas.logoIndex = packet_Client2.readByte();
        Vector units = new Vector();
        Hashtable levels = new Hashtable();
        for (int i = 0; i < mode; i++) {
            Skill skill = Skill.readFull(packet_Client2);
            units.addElement(skill);
            // Each skill is followed by one byte stored against its skillId, so a repeated skillId
            // keeps the last byte.
            int skills = packet_Client2.readByte();
            Integer key = new Integer(skill.skillId);
            Integer val = new Integer(skills);
            levels.put(key, val);
        }
        return new Object[] { units, levels };
    }

    public static Vector listUnitsByFilter(int f) {
        Vector shuffled = new Vector();
        Enumeration elements = cache.elements();
        while (elements.hasMoreElements()) {
            MapObject obj = (MapObject)elements.nextElement();
            if (obj == null)
                continue;
            // Filter 6 keeps only units in the same container as the player, and that result is
            // never shuffled or sorted.
            if (f == 6) {
                if (player.isActiveInContainer() && player.getContainerId() ==
                        obj.getContainerId())
                    shuffled.addElement(obj);
                continue;
            }
            switch (f) {
                case 1:
                    if (!obj.isSpecial())
                        continue;
                    break;
                case 2:
                    if (!obj.isActiveInContainer())
                        continue;
                    break;
                case 3:
                    if (!obj.isLocked())
                        continue;
                    break;
                case 4:
                    if (!obj.hasStatus(32768))
                        continue;
                    break;
                case 5:
                // Filter 5 keeps units that are neither active in a container, special nor locked;
                // any other filter value not listed adds every non-null unit.
                if (obj.isActiveInContainer() || obj.isSpecial() ||
                        obj.isLocked())
                    continue;
                    break;
            }
            shuffled.addElement(obj);
        }
        if (f != 6) {
            // shuffle, then order by VIP level and move flagged units last
            Vector arr2 = new Vector();
            // Draws a random index from the remaining elements on each pass; a drawn element moves
            // to arr2 only when MathUtil.containsAt returns false, so a pass can move nothing and
            // elements can stay behind in shuffled and be dropped.
            for (int k = shuffled.size() - 1; k >= 0; k--) {
                int index = shuffled.size() - 1;
                if (index < 0)
                    break;
                int pos = MathUtil.randomInRange(0, index);
                if (!MathUtil.containsAt(pos, shuffled)) {
                    arr2.addElement(shuffled.elementAt(pos));
                    shuffled.removeElementAt(pos);
                }
            }
            Vector arr3 = arr2;
            // Stable insertion by VIP level, highest first: an element goes before the first entry
            // with a strictly lower level, so equal levels keep their shuffled order. Example:
            // levels 2, 5, 2 in arrival order end as 5, 2, 2 with the two 2s in arrival order.
            arr3 = sortByPriorityDesc(arr3);
            // Units with status bit 2097152 go after all others, keeping the VIP order inside each
            // group, so that bit outranks VIP level in the final order.
            shuffled = sortNormalFirst(arr3);
        }
        return shuffled;
    }

    /**
     * Returns a new Vector; arr is not changed. Runs in quadratic time over arr.size().
     */
    private static final Vector sortByPriorityDesc(Vector arr) {
        Vector res = new Vector(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            MapObject obj1 = (MapObject)arr.elementAt(i);
            int k;
            for (k = 0; k < res.size(); k++) {
                MapObject obj2 = (MapObject)res.elementAt(k);
                if (obj1.getVipLevel() > obj2.getVipLevel()) {
                    res.insertElementAt(obj1, k);
                    break;
                }
            }
            if (k == res.size())
                res.addElement(obj1);
        }
        return res;
    }

    /**
     * Null and empty input return the same Vector; otherwise a new Vector without null elements.
     */
    private static final Vector sortNormalFirst(Vector arr) {
        if (arr == null)
            return arr;
        if (arr.size() <= 0)
            return arr;
        Vector out = new Vector();
        Vector normal = new Vector();
        Vector special = new Vector();
        for (int i = 0; i < arr.size(); i++) {
            MapObject obj = (MapObject)arr.elementAt(i);
            if (obj == null)
                continue;
            if (!obj.hasStatus(2097152)) {
                normal.addElement(obj);
                continue;
            }
            special.addElement(obj);
        }
        int j;
        for (j = 0; j < normal.size(); j++) {
            MapObject obj1 = (MapObject)normal.elementAt(j);
            if (obj1 == null)
                continue;
            out.addElement(obj1);
        }
        for (j = 0; j < special.size(); j++) {
            MapObject obj1 = (MapObject)special.elementAt(j);
            if (obj1 == null)
                continue;
            out.addElement(obj1);
        }
        return out;
    }

    public static void requestItemInfo(Vector arr) {
        if (arr == null || ((arr.size() <= 0))) return;
        Hashtable keyed = new Hashtable();
        for (int i = 0; i < arr.size(); i++) {
            Item3 item = (Item3)arr.elementAt(i);
            if (item == null)
                continue;
            int gems = item.getGemCount();
            // Gem counts already resolved by getTileMap are skipped, and the Hashtable merges
            // duplicates so each count is requested once.
            if (gems > 0 && getTileMap(gems) == null) {
                Integer k = new Integer(gems);
                keyed.put(k, k);
            }
        }
        if (keyed.size() <= 0)
            return;
        byte[] ids = new byte[keyed.size()];
        int idx = 0;
        Enumeration keyed2 = keyed.elements();
        while (keyed2.hasMoreElements())
            ids[idx++] = ((Integer)keyed2.nextElement())
                    .byteValue();
        Packet packet = PacketFactory.fromByteArray(ids);
        PacketFactory.send(packet);
        // Resets serverTime right after this fire-and-forget send, which waits for no reply.
        PacketFactory.serverTime = 0L;
    }

    public static void handleAction(byte action, boolean flag) {
        if (flag) {
            Packet packet = PacketFactory.newSimpleRequest(action);
            // Action 1 sends and returns without loading a character; action 3 sends and then
            // falls through to the teardown below.
            switch (action) {
                case 1:
                    PacketFactory.sendSimple(packet);
                    return;
                case 3:
                    PacketFactory.sendSimple(packet);
                    break;
            }
        }
        // Actions 4 and 5 and unsent actions 1 and 3 act locally only; any other action does
        // nothing here.
        switch (action) {
            case 1:
            case 4:
                ActionDispatcher.loadCharacter();
                return;
            case 3:
            case 5:
                Screen.closeAll();
                PacketFactory.closeHttp();
                addEffect(5);
                break;
        }
    }

    public static boolean performNamedAction(String s) {
        Packet packet = PacketFactory.newChatRequest(s);
        if (!PacketFactory.sendSimple(packet))
            return false;
        Packet packet_Client2 = PacketFactory.getCurrentRequest();
        if (packet_Client2 == null)
            return false;
        // Success is reported to the caller once a reply arrives, whatever the flag; the flag only
        // controls the mail notice.
        boolean bool = packet_Client2.readBoolean();
        if (bool)
            Screen.createErrorWindow(
                    "Thao tác thành công, hãy vào hòm thư nhận thưởng!");
        return true;
    }
}
