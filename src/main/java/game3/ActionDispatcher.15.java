package game3;
import java.util.Vector;

public final class ActionDispatcher {

	public static int[] slots;

	public static boolean busy;

	public static int count;

	public static int count2;

	public static Player2 player;
	public static byte mode3;

	private static void offerSkillReplace(Player2 player2, Pet pet, Packet req, Inventory inventory, Item3 item, Item3 item2, Item3 item3) {
	    if (player2 == null || req == null || pet == null || inventory == null || item == null || item2 == null) {
	        return;
	    }

	    Vector vector = new Vector();
	    Vector vector2 = new Vector();
	    StringBuffer sb2;
	    (sb2 = new StringBuffer()).append(new StringBuffer().append(ScreenUtil.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", new StringBuffer().append(inventory.countOf(item.code)).append("").toString())).append("\n").toString());

	    // flag còn true khi mọi kỹ năng cũ đều là -1 (ô trống)
	    boolean flag = true;
	    // The reads must follow the packet layout: a byte count of old skill ids as shorts, then a
	    // byte count of full new skills. Ids that pet.findSkill does not resolve are dropped from
	    // vector but still clear the flag.
	    int n = req.readByte();
	    for (int i = 0; i < n; i++) {
	        short num3 = req.readShort();
	        if (num3 != -1) {
	            flag = false;
	        }
	        Skill skillById = pet.findSkill(num3);
	        if (skillById != null) {
	            vector.addElement(skillById);
	        }
	    }
	    n = req.readByte();
	    for (int i = 0; i < n; i++) {
	        vector2.addElement(Skill.readBasic(req));
	    }

	    // This branch is taken when every old id is -1, or when the old count is 0. The new skills
	    // are then added to the pet directly with no confirmation and no request sent.
	    if (flag) {
	        StringBuffer strNews = new StringBuffer();
	        for (int i = 0; i < vector2.size(); i++) {
	            Skill v = (Skill) vector2.elementAt(i);
	            if (v != null) {
	                strNews.append(new StringBuffer().append(v.getDisplayName()).append("\n").toString());
	                pet.skills.addElement(v);
	            }
	        }

	        showContinueDialog(strNews.toString(), pet, item3);
	        return;
	    } else {
	        sb2.append(buildComparison(vector, vector2, flag));
	        String string = sb2.toString();
	        Pet pet2 = pet;
	        Player2 player3 = player2;
	        // The option order is: text 4, then "continue" only while item 40020 remains in stock,
	        // then "agree". The data array order {item2, pet, old, new, item3} must stay the same
	        // for whoever reads the window result.
	        if (player3 != null && pet2 != null && item3 != null && 
	                player3.inventory != null) {
	            player3.inventory.listItems();
	            int count = player3.inventory.countOf(40020);
	            Vector vector3 = new Vector();
	            vector3.addElement(TextTables.getText(4));
	            if (count > 0) {
	                vector3.addElement("Tiếp tục dùng đá tiềm năng ");
	            }
	            vector3.addElement("Đồng ý đổi ");
	            Screen.closeWindows(35, 1);
	            Screen.closeWindows(35, 4);
	            Screen screen;
	            // An open kind-45 window is updated in place rather than stacked, so repeated
	            // stone uses keep a single comparison window.
	            if ((screen = Screen.findWindowByIdAndKind(15, 45)) != null) {
	                Screen.updateWindowText(screen, new StringBuffer().append(string).append("\n/cff0000Đồng ý thay đổi kĩ năng không?/p\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString(), MathUtil.toStringArray(vector3), new Object[]{item2, pet2, vector, vector2, item3});
	            } else {
	                Screen.createTextWindow(new StringBuffer().append(string).append("\n/cff0000Đồng ý thay đổi kĩ năng không?/p\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString(), MathUtil.toStringArray(vector3), new Object[]{item2, pet2, vector, vector2, item3}, DialogListener.getInstance(), (byte) 45, null);
	            }
	        }
	    }
	}
	
	/**
	 * Dựng danh sách so sánh kỹ năng cũ và kỹ năng mới.
	 */
	private static String buildComparison(Vector vectorCur, Vector vectorNew, boolean allRestored) {
	    // All three arrays are sized by vectorNew, and cur is filled index by index from
	    // vectorCur. vectorCur must therefore hold at least as many elements as vectorNew, and
	    // every element must be non-null, because the matching loop dereferences cur[i] and
	    // new2[j] without checks.
	    Skill[] cur = new Skill[vectorNew.size()];
	    Skill[] new2 = new Skill[vectorNew.size()];
	    int[] color = new int[vectorNew.size()];
	    StringBuffer sb = new StringBuffer();

	    if (allRestored) {
	        for (int i = 0; i < vectorNew.size(); i++) {
	            Skill skillNew = (Skill) vectorNew.elementAt(i);
	            if (skillNew != null) {
	                sb.append(new StringBuffer().append(" -  -->").append(skillNew.name).append("\n").toString());
	            }
	        }
	    } else {

	        for (int i = 0; i < vectorNew.size(); i++) {
	            cur[i] = (Skill) vectorCur.elementAt(i);
	            new2[i] = (Skill) vectorNew.elementAt(i);
	            color[i] = 16776960;
	        }

	        // Ghép kỹ năng mới cùng loại vào đúng vị trí kỹ năng cũ, tô màu theo cấp tăng/giảm
	        for (int i = 0; i < vectorNew.size(); i++) {
	            for (int j = 0; j < vectorNew.size(); j++) {
	                if (cur[i].skillId == new2[j].skillId) {
	                    if (cur[i].level > new2[j].level) {
	                        color[i] = 16711680;
	                    } else if (cur[i].level < new2[j].level) {
	                        color[i] = 65280;
	                    }
	                    Skill temp = new2[i];
	                    new2[i] = new2[j];
	                    new2[j] = temp;
	                }
	            }
	        }

	        for (int i = 0; i < vectorNew.size(); i++) {
	            String name = cur[i] != null ? new StringBuffer().append(cur[i].name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(cur[i].level).append("").toString())).append(")").toString() : " - ";
	            String newName = new2[i] != null ? new StringBuffer().append(new2[i].name).append("(").append(ScreenUtil.fillPlaceholder(TextTables.getText(177), new StringBuffer().append(new2[i].level).append("").toString())).append(")").toString() : "-";
	            sb.append(new StringBuffer().append(name).append(" --> ").append(ColorText.colorize(newName, color[i])).append("\n").toString());
	        }
	    }
	    return sb.toString();
	}
	
	public static void onDialogResult(String choice, Screen parent, Pet pet, Vector vectorCur, Vector vectorNew, Item3 dustItem) {
	    Player2 player2 = player;
	    if (pet != null && player2 != null) {
			Inventory inventory;
	        if ((inventory = player2.inventory) == null) {
	            return;
	        }

	        int amount = inventory.countOf(40020);
			Packet packet = new Packet(12022);
			
	        // The request goes out before any local change; if sending fails, the pet's skills
	        // stay untouched. Old skills are removed before new ones are added, so a skill present
	        // in both lists ends up on the pet.
	        if (choice.endsWith("Đồng ý đổi ")) {
	            packet.writeByte((byte) pet.getSlotIndex());
	            packet.writeBoolean(true);
	            if (!PacketFactory.sendSimple(packet)) {
	                return;
	            }

	            // When no stone remains the parent is refreshed here as well as after the swap
	            // below.
	            if (amount <= 0) {
	                parent.markDirty();
	            }

	            StringBuffer sb = new StringBuffer();
	            int i;
	            for (i = 0; i < vectorCur.size(); i++) {
	                Skill cur;
	                if ((cur = (Skill) vectorCur.elementAt(i)) != null) {
	                    pet.removeSkill(cur);
	                }
	            }

	            for (i = 0; i < vectorNew.size(); i++) {
	                Skill n;
	                if ((n = (Skill) vectorNew.elementAt(i)) != null) {
	                    sb.append(new StringBuffer().append(n.getDisplayName()).append("\n").toString());
	                    pet.skills.addElement(n);
	                }
	            }

	            parent.markDirty();
	            showContinueDialog(sb.toString(), pet, dustItem);
				
	        } else if (choice.equals("Tiếp tục dùng đá tiềm năng ")) {
	            // The first element of listItems is passed as the stone to use; only the count of
	            // 40020 is checked, not which item sits at index 0.
	            if (amount > 0) {
	                Vector vector = inventory.listItems();
	                Item3 dust = (Item3) vector.elementAt(0);
					boolean success = true;
	                useItem(player, dust, success, dustItem, pet);
	            }
	        } else {
	            parent.markDirty();
	        }
	    }
	}
	
	/**
	 * Only the amount shown and the option list depend on the 40020 count; the window uses kind 46
	 * and carries {pet, dustItem} as its data.
	 */
	private static void showContinueDialog(String itemName, Pet pet, Item3 dustItem) {
	    Player2 player2;
	    int amount = (player2 = player) == null ? 0 : (player2.inventory == null ? 0 : player2.inventory.countOf(40020));
	    Vector vector = new Vector();
	    vector.addElement(TextTables.getText(4));
	    if (amount >= 0) {
	        if (amount > 0) {
	            vector.addElement("Tiếp tục dùng đá tiềm năng ");
	        }

	        String info = ScreenUtil.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", new StringBuffer().append(amount).append("").toString());
	        String padding = new StringBuffer().append(info).append(itemName).toString() + "\n";
	        String msg = new StringBuffer().append(padding).append("(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString();
	        Screen.createTextWindow(msg, MathUtil.toStringArray(vector), new Object[]{pet, dustItem}, DialogListener.getInstance(), (byte) 46, null);
	    }
	}
	
	public static void onConfirm(String choice, Pet pet, Item3 dustItem) {
	    if (pet == null) {
	        return;
	    }
	    Player2 player2;
	    if ((player2 = player) == null) {
	        return;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return;
	    }
	    int amount = inventory.countOf(40020);
	    // The choice text must match the option label exactly, including its trailing space.
	    if (choice.equals("Tiếp tục dùng đá tiềm năng ") && amount > 0) {
	        Vector vector = inventory.listItems();
	        Item3 dust = (Item3) vector.elementAt(0);
	        boolean success = true;
	        useItem(player, dust, success, dustItem, pet);
	    }
	}
	
	public static void showGemSocket(Player2 player2, Item3 item, Screen parent) {
	    if (!ConnectCheck.checkReady()) {
	        return;
	    }

	    Inventory inventory;
	    if ((inventory = player2.inventory) == null) {
	        return;
	    }

	    Screen win;
	    if ((win = Screen.createTextWindow(null, null, inventory.describeItem(item), DialogListener.getInstance(), (byte) 1, parent)) != null) {
	        win.setUserData(item);
	    }
	    Screen.showItemDetail(win, player2, null, true);
	}

	public static boolean examineGem(Player2 player2, Item3 item, Item3 gem, StringBuffer msgBuf) {
	    if (player2 == null) {
	        return false;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return false;
	    }

	    if (item == null || gem == null) {
	        return false;
	    }
	    if (!item.hasSockets()) {
	        return false;
	    }

	    if (item.isTradeRestricted()) {
	        Screen.createErrorWindow("Không thể dùng vật phẩm trong bày bán!");
	        return false;
	    }

	    Packet req;
	    if (!PacketFactory.sendSimple(req = PacketFactory.newItemUse((byte) 6, (byte) 6, item, gem.useType))) {
	        return false;
	    }

	    Packet resp;
		if ((resp = PacketFactory.getCurrentRequest()) == null) {
	        return false;
	    }

	    byte msgId = resp.readByte();
	    boolean success = false;
	    switch (msgId) {
	        case 6: {
	            success = resp.readBoolean();

	            // Bit 0x20 đánh dấu lần khảm thất bại
	            item.flags &= -33;
	            if (!success) {
	                item.flags |= 32;
	            }

	            item.enhanceLevel = resp.readByte();
	            item.gemId = MathUtil.toGemId(resp.readByte());
	            item.gemLevel = resp.readShort();
	            byte stockCount;
	            
	            // A non-zero stack count is followed by the gem code and an int that is read only
	            // to keep the stream aligned.
	            if ((stockCount = resp.readByte()) != 0) {
	                short gemCode = resp.readShort();
	                resp.readInt();
	                inventory.updateStack(gemCode, (int) stockCount);
	            }

	            break;
	        }
	        default:
	            break;
	    }

	    if (success) {
	        // The colour depends on the new enhance level: 0–3 uses quality 2, 4–6 uses quality 4,
	        // and 7 or higher uses quality 3.
	        int color = GameData.getQualityColor(2);
	        
	        if (item.enhanceLevel > 6) {
	            color = GameData.getQualityColor(3);
			} else if (item.enhanceLevel > 3) {
				color = GameData.getQualityColor(4);
	        }
	        
	        msgBuf.append(new StringBuffer().append("Mi đã khảm nạm thành công").append(ColorText.colorize(ScreenUtil.fillPlaceholder("viên bảo thạch thứ %U ", new StringBuffer().append(item.enhanceLevel).append("").toString()), color)).append("!").toString());
	    } else {
	        msgBuf.append(ColorText.colorize("Khảm thất bại, thuộc tính khảm nạmbảo lưu, lần áu khảm nạp sẽ bắt đầu lại!", 16711680));
	    }

	    // The display refreshes only when one of the three stats changed after recalcStats, but
	    // the profile is saved either way.
	    int a = player2.getStatA();
	    int b = player2.getStatB();
	    int c = player2.getStatC();
	    player2.recalcStats();
	    if (player2.getStatA() != a || player2.getStatB() != b || player2.getStatC() != c) {
	        player2.refreshDisplay();
	    }

	    player2.saveProfile();
	    Screen.showNotice();
		return true;
	}
	
	public static void showReplaceGemMenu(Item3 item, Screen parent) {
	    if (item == null) {
	        return;
	    }
	    if (!ConnectCheck.checkReady()) {
	        return;
	    }
	    Player2 player2;
	    if ((player2 = player) == null) {
	        return;
	    }
		
		Inventory inventory;
	    if ((inventory = player2.inventory) == null) {
	        return;
	    }
	    // Lọc bảo thạch trong túi (từ ô 30) có thể dùng để thay
	    Vector filteredGems;
	    if (inventory.items == null) {
	        filteredGems = null;
	    } else if (item == null) {
	        filteredGems = null;
	    } else {
	        Vector gems = new Vector();
	        // The scan runs from slot 30 through lastIndex inclusive; lower slots are never
	        // offered. A gem qualifies only if it is not listed for sale, has category 30, has a
	        // valid first effect type, and its effect1Value is not 1.
	        for (int i = 30; i <= inventory.lastIndex; i++) {
	            Item3 gem;
	            if ((gem = inventory.items[i]) != null && !gem.isTradeRestricted() && gem.category == 30 && Item3.isValidEffect(gem.effect1Type) && gem.effect1Value != 1) {
	                gems.addElement(gem);
	            }
	        }
	        filteredGems = gems;
	    }
	    if (filteredGems == null || filteredGems.size() <= 0) {
	        Screen.createErrorWindow("Trong túi không có bảo thạch có thể thay!");
	    } else {
	        // The null at index 0 shifts every gem down by one, so option k of the window maps to
	        // filteredGems element k.
	        filteredGems.insertElementAt(null, 0);
	        String[] gemNames = toStringArray(filteredGems, false);
	        String buf = new StringBuffer().append(item.getShortDescription()).append("\n").toString();
	        buf = new StringBuffer().append(buf).append(ScreenUtil.fillPlaceholder("Khảm bảo thạch: %U\n", new StringBuffer().append(item.enhanceLevel).append("").toString())).toString();
	        buf = new StringBuffer().append(buf).append(ColorText.colorize(ScreenUtil.fillPlaceholder("Thuộc tính bảo thạch: %U\n", GameData.describePower(item.gemId, item.gemLevel)), 65280)).toString();
	        // The cost shown is enhanceLevel << 1, twice the enhance level; for example, level 3
	        // shows 6 gems.
	        buf = new StringBuffer().append(buf).append(ScreenUtil.fillPlaceholder("Hãy chọn bảo thạch mới để thay, thay cần tiêu hao /cffff00%U/p bảo thạch.\n", new StringBuffer().append(item.enhanceLevel << 1).append("").toString())).toString();
	        Screen screen;
	        if ((screen = Screen.createTextWindow(buf, gemNames, filteredGems, DialogListener.getInstance(), (byte) 50, parent)) != null) {
	            screen.setUserData(item);
	        }
	    }
	}
	
	public static void replaceGem(Item3 item, Item3 gemNew, Screen parent) {
	    if (item == null || parent == null) {
	        return;
	    }
	    Player2 player2;
	    if ((player2 = player) == null) {
	        return;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return;
	    }

	    Packet req;
	    (req = new Packet(11507)).writeShort(gemNew.useType);
	    req.writeInt(gemNew.code);
	    req.writeShort(item.useType);
	    if (!PacketFactory.sendSimple(req)) {
	        return;
	    }

	    Packet resp;
		if ((resp = PacketFactory.getCurrentRequest()) == null) {
	        return;
	    }

	    byte msg = resp.readByte();

	    StringBuffer sb;
	    (sb = new StringBuffer()).append(new StringBuffer().append(gemNew.getShortDescription()).append("\n").toString());
	    sb.append(new StringBuffer().append(GameData.describePower(gemNew.gemId, gemNew.gemLevel)).append(" -> ").append(ColorText.colorize(GameData.describePower(item.effect1Type, (short) (gemNew.enhanceLevel * item.effect1Value)), 65280)).append("\n").toString());

	    sb.append(new StringBuffer().append(TextTables.getText(213)).append(": ").toString());
	    // The first response byte is both the number of consumed slots and the array length; a
	    // negative value would make the array allocation throw.
	    short[] slotIds = new short[msg];
	    byte[] quantities = new byte[msg];

	    int gemCode0 = 0;
	    String gemName0 = "";
	    int amount0 = 0;

	    String gemName1 = "";
	    int amount1 = 0;

	    // Gộp số lượng vật phẩm tiêu hao theo loại
	    for (int i = 0; i < msg; i++) {
	        short slotId = resp.readShort();
	        byte quantity = resp.readByte();

	        Item3 inItem = inventory.getItem((int) slotId);
	        slotIds[i] = slotId;
	        quantities[i] = quantity;

	        if (inItem != null) {
	            if (i == 0) {
	                gemCode0 = inItem.code;
	                gemName0 = inItem.name;
	                amount0 += quantity;
	            } else if (gemCode0 == inItem.code) {
	                amount0 += quantity;
	            } else {
	                gemName1 = inItem.name;
	                amount1 += quantity;
	            }
	        }
	    }

	    if (!MathUtil.isBlank(gemName0) && amount0 > 0) {
	    	sb.append(new StringBuffer().append(gemName0).append("x").append(amount0).append("\n").toString());
	    }

	    if (!MathUtil.isBlank(gemName1) && amount1 > 0) {
	    	sb.append(new StringBuffer().append(gemName1).append("x").append(amount1).append("\n").toString());
	    }

	    sb.append("Đồng ý thay bảo thạch mới?");

		// A result of 10 means the player confirmed; any other result sends nothing more.
		if (Screen.runDialogWithIcon(TextTables.getText(15), sb.toString(), 6) == 10) {
	        Packet askReq;
	        (askReq = new Packet(11508)).writeShort(gemNew.useType);
	        askReq.writeInt(gemNew.code);
	        askReq.writeByte(msg);
	        for (int j = 0; j < msg; j++) {
	            askReq.writeShort(slotIds[j]);
	            askReq.writeByte(quantities[j]);
	        }
	        askReq.writeBoolean(true);
	        if (!PacketFactory.sendSimple(askReq)) {
	            return;
	        }

	        Packet askResp;
	        if ((askResp = PacketFactory.getCurrentRequest()) == null) {
	            return;
	        }

	        byte result;
	        // A negative result is followed by an error string; otherwise the consumed stacks are
	        // updated before the new gem is decoded from the rest of the response.
	        if ((result = askResp.readByte()) < 0) {
	            Screen.createErrorWindow(askResp.readString());
	        } else {
	            for (int i = 0; i < msg; i++) {
	                inventory.updateStack(slotIds[i], (int) quantities[i]);
	            }

	            Item3.decodeFull(gemNew, askResp);
	            player2.inventory.removeItem(gemNew);
	            player2.recalcStats();
	            player2.refreshDisplay();
	            player2.saveProfile();
	            Screen.showNotice();

	            Screen.showItemDetail(Screen.findWindow(4), player, gemNew, false);
	            Screen.applyContact(Screen.findWindow(2), (Object) player, false);
	            Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Thay bảo thạch thành công\n%U", (new StringBuffer()).append(gemNew.getBaseText(true)).append("\n").append(ColorText.colorize(gemNew.getSocketText(true), 65280)).toString()));

	            parent.markDirty();
	        }
	    }
	}
	
	public static boolean lockItem(Player2 player2, Item3 item) {
	    if (!ConnectCheck.checkReady()) {
	        return false;
	    }
	    if (player2 == null) {
	        return false;
	    }
	    Inventory inventory;
		if ((inventory = player2.inventory) == null) {
	        return false;
	    }
	    if (item == null) {
	        return false;
	    }
	    if (item.isTradeRestricted()) {
	        Screen.createErrorWindow("Không thể dùng vật phẩm trong bày bán!");
	        return false;
	    }

	    String msg = ScreenUtil.fillPlaceholder("Có khóa vật phẩm %U không？", item.getBaseText(true));

	    // Giữ bản sao để khôi phục nếu người chơi hủy
	    Item3 cachedItem = item.duplicate();
	    item.copyTo(cachedItem);
	    item.copyEffectsTo(cachedItem);

	    if (item.lockSlots > 0 && item.starLevel > 0) {
	        msg = buildItemPrompt(null, item, (byte) 3, false);
	    }
	    // A result of 20 is the cancel path: the item is restored from the copy and removed at its
	    // useType, and no request is sent.
	    if (Screen.runDialogWithIcon(TextTables.getText(15), msg, 3) == 20) {
	        cachedItem.copyTo(item);
	        cachedItem.copyEffectsTo(item);
	        if (item != null) {
	            inventory.removeItemAt(item, item.useType);
	        }
	        return false;
	    }

	    Packet req;
	    if (!PacketFactory.sendSimple(req = PacketFactory.newItemUse((byte) 7, (byte) 7, item, (short) -1))) {
	        return false;
	    }

	    // Bit 0x02 is set only after the lock request has been sent successfully.
	    item.flags |= 2;
	    StringBuffer sb;
	    (sb = new StringBuffer()).append(ScreenUtil.fillPlaceholder("%U đã khóa thành công!\nNhận được thuộc tính khóa: \n", item.getBaseText(true)));
	    if (item.lockEffect1Type > 0) {
	        sb.append(new StringBuffer().append(ColorText.colorize(GameData.describePower(item.lockEffect1Type, item.lockEffect1Value), 65280)).append("\n").toString());
	    }
	    if (item.lockEffect2Type > 0) {
	        sb.append(ColorText.colorize(GameData.describePower(item.lockEffect2Type, item.lockEffect2Value), 65280));
	    }
	    Screen.createInputWindow(TextTables.getText(15), sb.toString(), 6, (byte) -1, true);
		return true;
	}
	
	public static boolean loadInventory(Player2 player) {
	    if (player != null && player.inventory != null) {
	        // The local inventory is reloaded first, then replaced wholesale by the items in the
	        // response. The count is a signed byte, so at most 127 items are read and a negative
	        // count yields an empty list.
	        player.inventory.reload();
	        Packet req = PacketFactory.newPingRequest();

	        Packet resp;
			if (!PacketFactory.sendSimple(req)) {
	            return false;
	        }
	        if ((resp = PacketFactory.getCurrentRequest()) == null) {
	            return false;
	        }
	        byte count = resp.readByte();
	        Vector items = new Vector();
	        for (int i = 0; i < count; i++) {
	            Item3 item = Item3.parsePacket(resp);
	            items.addElement(item);
	        }
	        player.inventory.replaceAll(items);
			return true;
        }
		return false;
    }
}
