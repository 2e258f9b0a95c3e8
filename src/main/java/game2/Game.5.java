/*
 * Runs the client side of pet skill rerolls with potential stones, gem inlay and gem replacement,
 * item locking, and inventory reload. Each action sends a Packet through
 * PacketFactory.sendAndWait, reads the reply from PacketFactory.getCurrent, then updates Item2,
 * Inventory or Beast state and opens a dialog through ScreenBuilder. confirmPotentialGems turns a
 * reroll reply into old and new skill lists and opens a select dialog of type 45.
 * onPotentialChoice and useDiamond act on a chosen button label. They can start another reroll
 * through Game.useItem with the first stone found in the bag. The static player field is the
 * shared current player for the methods that take no player argument.
 */
package game2;

import java.util.Vector;

public final class Game {
    public static int[] cachedInts;
    public static int count;
    public static int serverIndex;
    public static int counter2;
    public static byte flag;
    /**
     * Current player read by onPotentialChoice, showPotentialRemaining, useDiamond, replaceGem and
     * swapGem; several other methods take a parameter of the same name that hides it.
     */
    public static Player2 player;

    /**
     * Reads a reroll reply in this order: a byte count of old skill IDs, that many shorts, a byte
     * count of new skills, then that many Skill records via Skill.read. It returns before reading
     * anything if any argument but tool is null; a null tool is only caught after the packet has
     * been consumed.
     */
    private static void confirmPotentialGems(Player2 player, Beast beast, Packet packet, Inventory inventory, Item2 item, Item2 target, Item2 tool) {
        if (player == null || packet == null || beast == null || inventory == null || item == null || target == null) {
            return;
        }
        Vector oldSkills;
        oldSkills = new Vector();
        Vector newSkills;
        newSkills = new Vector();
        StringBuffer buffer;
        buffer = new StringBuffer();
        // The header counts items with the used item's own code, while the button logic further
        // down counts code 40020.
        buffer.append(new StringBuffer().append(GameUtil.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", inventory.countByCode(item.itemCode) + "")).append("\n").toString());
        boolean unlocking;
        unlocking = true;
        byte oldCount;
        oldCount = packet.readByte();
        for (int k = 0; k < oldCount; ++k) {
            short oldSkillId;
            // unlocking stays true only when every old ID is -1 or there are none, e.g. IDs [-1,
            // -1] keep it true and [-1, 12] clear it.
            if ((oldSkillId = packet.readShort()) != -1) {
                unlocking = false;
            }
            // IDs the beast does not know, including -1 unless findSkill matches it, are dropped,
            // so oldSkills can be shorter than oldCount.
            if (beast.findSkill(oldSkillId) != null) {
                oldSkills.addElement(beast.findSkill(oldSkillId));
            }
        }
        byte newCount;
        newCount = packet.readByte();
        for (int i = 0; i < newCount; ++i) {
            Skill skill;
            skill = Skill.read(packet);
            newSkills.addElement(skill);
        }
        // When no old skill was replaced, each non-null new skill is queued on the beast at once
        // and no confirmation is asked.
        if (unlocking) {
            StringBuffer buffer3;
            buffer3 = new StringBuffer();
            for (int i = 0; i < newSkills.size(); i++) {
                Skill skill;
                if ((skill = (Skill) newSkills.elementAt(i)) == null) continue;
                buffer3.append(skill.getDisplayName() + "\n");
                beast.pendingSkills.addElement(skill);
            }
            showPotentialRemaining(buffer3.toString(), beast, tool);
            return;
        }
        String comparison;
        // unlocking is always false at this point, so buildGemComparison takes its paired-row
        // branch from this call.
        comparison = buildGemComparison(oldSkills, newSkills, unlocking);
        buffer.append(comparison);
        String contentText;
        contentText = buffer.toString();
        Vector vectorNew;
        vectorNew = newSkills;
        Vector vectorOld;
        vectorOld = oldSkills;
        Beast petScreen;
        petScreen = beast;
        Player2 petScreen2;
        petScreen2 = player;
        String contentText3;
        contentText3 = contentText;
        Item2 gem2;
        gem2 = target;
        Item2 diamond;
        diamond = tool;
        if (petScreen2 == null || petScreen == null || diamond == null) {
            return;
        }
        Inventory inventory3;
        inventory3 = petScreen2.inventory;
        if (inventory3 == null) {
            return;
        }
        inventory3.getItems();
        // number of potential stones left in the bag
        int stoneCount;
        stoneCount = inventory3.countByCode(40020);
        Vector buttons;
        buttons = new Vector();
        // Buttons are the GameStrings 4 text, then the continue label only if stones remain, then
        // the agree label; onPotentialChoice matches these exact strings, so label text must stay
        // in step with it.
        buttons.addElement(GameStrings.getText(4));
        if (stoneCount > 0) {
            buttons.addElement("Tiếp tục dùng đá tiềm năng ");
        }
        String replacement;
        replacement = "Đồng ý đổi ";
        buttons.addElement(replacement);
        // Clears screens that removeMatching finds for 35/1 and 35/4 before showing the new
        // dialog.
        ScreenBuilder.removeMatching(35, 1);
        ScreenBuilder.removeMatching(35, 4);
        ScreenBuilder sub15;
        sub15 = ScreenBuilder.findMatch(15, 45);
        String dialogBody4;
        dialogBody4 = contentText3 + "\n/cff0000Đồng ý thay đổi kĩ năng không?/p\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)";
        // An existing screen found for 15/45 is reused, else a new select of action type 45 is
        // made; both get the same data array ordered target, beast, old list, new list, tool.
        if (sub15 != null) {
            ScreenBuilder.showMessage(sub15, dialogBody4, StringUtil.toStringArray(buttons), new Object[]{gem2, petScreen, vectorOld, vectorNew, diamond});
        } else {
            ScreenBuilder.createSelect(dialogBody4, StringUtil.toStringArray(buttons), new Object[]{gem2, petScreen, vectorOld, vectorNew, diamond}, ActionHandler.getInstance(), (byte) 45, null);
        }
    }

    /**
     * Sizes come from newSkills, and oldSkills.elementAt(k) is read for each k that oldSkills
     * holds. Rows past the end of a shorter oldSkills have a null old entry.
     */
    private static String buildGemComparison(Vector oldSkills, Vector newSkills, boolean allLocked) {
        Skill[] oldArr;
        oldArr = new Skill[newSkills.size()];
        Skill[] newArr;
        newArr = new Skill[newSkills.size()];
        int[] colors;
        colors = new int[newSkills.size()];
        StringBuffer buf;
        buf = new StringBuffer();
        // With allLocked every non-null new skill is printed as " -  -->name" with no level or
        // colour.
        if (allLocked) {
            for (int k = 0; k < newSkills.size(); ++k) {
                Skill skill;
                if ((skill = (Skill) newSkills.elementAt(k)) == null) continue;
                buf.append(" -  -->" + skill.name + "\n");
            }
            return buf.toString();
        }
        // Every row starts at colour 16776960; oldArr slots past oldSkills.size() stay null.
        for (int k = 0; k < newSkills.size(); ++k) {
            oldArr[k] = k < oldSkills.size() ? (Skill) oldSkills.elementAt(k) : null;
            newArr[k] = (Skill) newSkills.elementAt(k);
            colors[k] = 16776960;
        }
        // For each old row k, any new entry with the same skillId sets row k's colour, 16711680
        // when the old level is higher or 65280 when the new one is higher, and is swapped into
        // row k so matching skills share a row. Example: old [A(5), B(3)], new [B(4), A(2)]: k=0
        // matches A at j=1, 5>2 gives 16711680 and new becomes [A(2), B(4)]; k=1 matches B at j=1,
        // 3<4 gives 65280.
        for (int k = 0; k < newSkills.size(); ++k) {
            for (int j = 0; j < newSkills.size(); ++j) {
                if (oldArr[k] == null || oldArr[k].skillId != newArr[j].skillId) continue;
                if (oldArr[k].totalLevel > newArr[j].totalLevel) {
                    colors[k] = 16711680;
                } else if (oldArr[k].totalLevel < newArr[j].totalLevel) {
                    colors[k] = 65280;
                }
                Skill temp;
                temp = newArr[k];
                newArr[k] = newArr[j];
                newArr[j] = temp;
            }
        }
        // Each row reads "old(level) --> new(level)" with the level formatted by the GameStrings
        // 177 template; a missing old skill shows " - " and a null new one "-".
        for (int i = 0; i < newSkills.size(); i++) {
            String oldName3;
            oldName3 = oldArr[i] != null ? new StringBuffer().append(oldArr[i].name).append("(").append(GameUtil.fillPlaceholder(GameStrings.getText(177), oldArr[i].totalLevel + "")).append(")").toString() : " - ";
            String newName3;
            newName3 = newArr[i] != null ? new StringBuffer().append(newArr[i].name).append("(").append(GameUtil.fillPlaceholder(GameStrings.getText(177), newArr[i].totalLevel + "")).append(")").toString() : "-";
            buf.append(new StringBuffer().append(oldName3).append(" --> ").append(ColorText.colorize(newName3, colors[i])).append("\n").toString());
        }
        return buf.toString();
    }

    /**
     * Handles a button label from the type 45 dialog. A label ending in the agree text sends
     * packet 12022 and applies the new skills. The exact continue label starts another reroll only
     * when stones remain. Any other label just reshows screen, and continue with no stones does
     * nothing.
     */
    public static void onPotentialChoice(String choice, ScreenBuilder screen, Beast pet, Vector oldSkills, Vector newSkills, Item2 diamond) {
        Player2 currentPlayer;
        currentPlayer = player;
        if (pet == null || currentPlayer == null) {
            return;
        }
        Inventory currentInventory;
        currentInventory = currentPlayer.inventory;
        if (currentInventory == null) {
            return;
        }
        int stoneCount;
        // Counted before the confirm packet is sent, so it is the stone count as it stood when the
        // button was pressed.
        stoneCount = currentInventory.countByCode(40020);
        Packet pkt;
        pkt = new Packet(12022);
        String replacement;
        replacement = "Đồng ý đổi ";
        if (choice.endsWith(replacement)) {
            // Only the low 8 bits of the pet ID fit the byte written here, followed by true for
            // accept.
            pkt.writeByte((byte) pet.getId());
            pkt.writeBoolean(true);
            // On a failed send nothing on the pet is changed.
            if (!PacketFactory.sendAndWait(pkt)) {
                return;
            }
            if (stoneCount <= 0) {
                screen.show();
            }
            StringBuffer buffer;
            buffer = new StringBuffer();
            // The old skills are removed from the pet before the new ones are queued as pending.
            for (int i = 0; i < oldSkills.size(); i++) {
                Skill skill;
                if ((skill = (Skill) oldSkills.elementAt(i)) == null) continue;
                pet.pendingSkills.removeElement(skill);
            }
            // Names of the queued skills become the body of the follow-up dialog.
            for (int k = 0; k < newSkills.size(); ++k) {
                Skill skill;
                if ((skill = (Skill) newSkills.elementAt(k)) == null) continue;
                buffer.append(skill.getDisplayName() + "\n");
                pet.pendingSkills.addElement(skill);
            }
            screen.show();
            showPotentialRemaining(buffer.toString(), pet, diamond);
            return;
        }
        String replacement2;
        replacement2 = "Tiếp tục dùng đá tiềm năng ";
        // Unlike the agree check above, this label must match exactly.
        if (choice.equals(replacement2)) {
            if (stoneCount > 0) {
                Vector items;
                items = currentInventory.getItems();
                Item2 target;
                // The first stone (code 40020) in the inventory list is passed to useItem as the target.
                target = null;
                // The loop ends as soon as a stone is found; if none is found, useItem gets null
                // as the target.
                for (int i = 0; i < items.size() && target == null; i++) {
                    Item2 entry = (Item2) items.elementAt(i);
                    if (entry != null && entry.itemCode == 40020) {
                        target = entry;
                    }
                }
                Game.useItem(player, target, true, diamond, pet);
                return;
            }
        } else {
            screen.show();
        }
    }

    /**
     * Opens a select of action type 46 whose data array is pet then diamond. The header shows the
     * code 40020 count, which stays 0 when there is no player or inventory. The body is the given
     * list of queued skill names plus a fixed hint line.
     */
    private static void showPotentialRemaining(String message, Beast pet, Item2 diamond) {
        Player2 currentPlayer;
        currentPlayer = player;
        int stoneCount;
        stoneCount = 0;
        if (currentPlayer != null) {
            Inventory currentInventory;
            currentInventory = currentPlayer.inventory;
            if (currentInventory != null) {
                stoneCount = currentInventory.countByCode(40020);
            }
        }
        Vector buttons;
        buttons = new Vector();
        buttons.addElement(GameStrings.getText(4));
        if (stoneCount >= 0) {
            if (stoneCount > 0) {
                buttons.addElement("Tiếp tục dùng đá tiềm năng ");
            }
            String prefix;
            prefix = GameUtil.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", stoneCount + "");
            String combinedMessage;
            combinedMessage = new StringBuffer().append(prefix).append(message).toString();
            String question;
            question = combinedMessage + "\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)";
            ScreenBuilder.createSelect(question, StringUtil.toStringArray(buttons), new Object[]{pet, diamond}, ActionHandler.getInstance(), (byte) 46, null);
        }
    }

    /**
     * Reacts only to the exact continue label while at least one code 40020 stone remains. It then
     * passes the first stone in the inventory list to useItem with the same pet and diamond; any
     * other case does nothing.
     */
    public static void useDiamond(String choice, Beast pet, Item2 diamond) {
        if (pet == null) {
            return;
        }
        Player2 currentPlayer;
        currentPlayer = player;
        if (currentPlayer == null) {
            return;
        }
        Inventory currentInventory;
        currentInventory = currentPlayer.inventory;
        if (currentInventory == null) {
            return;
        }
        int stoneCount;
        stoneCount = currentInventory.countByCode(40020);
        String tiepTuc;
        tiepTuc = "Tiếp tục dùng đá tiềm năng ";
        if (choice.equals(tiepTuc) && stoneCount > 0) {
            Vector items;
            items = currentInventory.getItems();
            Item2 target;
            target = null;
            for (int i = 0; i < items.size() && target == null; i++) {
                Item2 entry = (Item2) items.elementAt(i);
                if (entry != null && entry.itemCode == 40020) {
                    target = entry;
                }
            }
            Game.useItem(player, target, true, diamond, pet);
            return;
        }
    }

    /**
     * Runs only after SessionCheck.verifySession passes. It opens an action type 1 dialog keyed by
     * the item's index in the inventory, stores the item as its data when created, and hands the
     * dialog to showItemDetail even when openDialog returned null.
     */
    public static void showStoneDialog(Player2 player, Item2 item, ScreenBuilder parent) {
        ScreenBuilder dialog;
        if (!SessionCheck.verifySession()) {
            return;
        }
        Inventory inv;
        inv = player.inventory;
        if (inv == null) {
            return;
        }
        int idx;
        idx = inv.indexOfItem(item);
        dialog = ScreenBuilder.openDialog(null, null, idx, ActionHandler.getInstance(), (byte) 1, parent);
        if (dialog != null) {
            dialog.setData(item);
        }
        ScreenBuilder.showItemDetail(dialog, player, null, true);
    }

    /**
     * Returns false when player, inventory, item or gem is missing, when item.hasUseLimit is
     * false, when the item is protected (after an error dialog), or when the send or reply fails.
     * Once a reply is read it returns true whether or not the inlay succeeded, and the outcome
     * text goes into out.
     */
    public static boolean inlayGem(Player2 player, Item2 item, Item2 gem, StringBuffer out) {
        if (player == null) {
            return false;
        }
        Inventory inv;
        inv = player.inventory;
        if (inv == null) {
            return false;
        }
        if (item == null || gem == null) {
            return false;
        }
        if (!item.hasUseLimit()) {
            return false;
        }
        if (item.isProtected()) {
            ScreenBuilder.createError("Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        Packet request;
        request = PacketFactory.newEquipItem((byte) 6, (byte) 6, item, gem.useType);
        if (!PacketFactory.sendAndWait(request)) {
            return false;
        }
        Packet response;
        response = PacketFactory.getCurrent();
        if (response == null) {
            return false;
        }
        byte responseType;
        responseType = response.readByte();
        boolean success;
        success = false;
        // A reply type other than 6 leaves the item untouched and success false, so the failure
        // text is appended.
        switch (responseType) {
            case 6: {
                success = response.readBoolean();
                boolean locked;
                locked = !success;
                Item2 field;
                field = item;
                // bit 0x20 marks a failed inlay
                item.flags &= ~0x20;
                if (locked) {
                    field.flags |= 0x20;
                }
                item.rank = response.readByte();
                // The gem ID comes from one byte passed through StringUtil.byteToInt, the level
                // from a short.
                item.gemId = StringUtil.byteToInt(response.readByte());
                item.gemLevel = response.readShort();
                byte slotEmptyCount;
                slotEmptyCount = response.readByte();
                // A non-zero count is followed by a slot short and an int; the int is read but not
                // used, and the count is stored for that slot.
                if (slotEmptyCount != 0) {
                    short slot;
                    slot = response.readShort();
                    response.readInt();
                    inv.setSlotCount(slot, (int) slotEmptyCount);
                }
                break;
            }
            default:
                break;
        }
        if (success) {
            // Colour follows rank: ranks up to 3 use rarity 2, ranks 4 to 6 rarity 4, and above 6
            // rarity 3. For example, rank 5 gives colorForRarity(4).
            int teal;
            teal = GameTables.colorForRarity(2);
            if (item.rank > 6) {
                teal = GameTables.colorForRarity(3);
            } else if (item.rank > 3) {
                teal = GameTables.colorForRarity(4);
            }
            String bold;
            bold = GameUtil.fillPlaceholder("viên bảo thạch thứ %U ", item.rank + "");
            out.append(new StringBuffer().append("Mi đã khảm nạm thành công").append(ColorText.colorize(bold, teal)).append("!").toString());
        } else {
            out.append(ColorText.colorize("Khảm thất bại, thuộc tính khảm nạmbảo lưu, lần áu khảm nạp sẽ bắt đầu lại!", 16711680));
        }
        // The three stats are saved before recalculate so that sync is sent only when at least one
        // of them changed.
        int savedA;
        savedA = player.getStatA();
        int savedB;
        savedB = player.getStatB();
        int savedC;
        savedC = player.getStatC();
        player.recalculate();
        if (player.getStatA() != savedA || player.getStatB() != savedB || player.getStatC() != savedC) {
            player.sync();
        }
        player.refreshView();
        ScreenBuilder.showBattleResult();
        return true;
    }

    /**
     * Runs only after SessionCheck.verifySession passes. It lists bag gems from slot 30 up to and
     * including maxSlot that are unprotected, have itemType 30, pass Item2.isGemEffect on
     * effect1Id, and have effect1Value other than 1. It opens an action type 50 select with the
     * item as data, or shows an error when none qualify.
     */
    public static void replaceGem(Item2 item, ScreenBuilder parent) {
        if (item == null) {
            return;
        }
        if (!SessionCheck.verifySession()) {
            return;
        }
        Player2 currentPlayer;
        currentPlayer = player;
        if (currentPlayer == null) {
            return;
        }
        Inventory currentInventory;
        currentInventory = currentPlayer.inventory;
        if (currentInventory == null) {
            return;
        }
        Vector gems;
        if (currentInventory.slots == null) {
            gems = null;
        } else if (item == null) {
            gems = null;
        } else {
            Vector found;
            found = new Vector();
            // bag slots start at index 30
            for (int i = 30; i <= currentInventory.maxSlot; i++) {
                Item2 candidate;
                if ((candidate = currentInventory.slots[i]) != null && !candidate.isProtected() && candidate.itemType == 30
                        && Item2.isGemEffect(candidate.effect1Id) && candidate.effect1Value != 1) {
                    found.addElement(candidate);
                }
            }
            gems = found;
        }
        if (gems == null || gems.size() <= 0) {
            ScreenBuilder.createError("Trong túi không có bảo thạch có thể thay!");
            return;
        }
        // A null is put at index 0 of the data vector, ahead of the found gems, before names are
        // built from the same vector.
        gems.insertElementAt(null, 0);
        String[] gemNames;
        gemNames = Game.buildItemNames(gems, false);
        String info;
        info = item.getShortText() + "\n";
        info = info + GameUtil.fillPlaceholder("Khảm bảo thạch: %U\n", item.rank + "");
        info = info + ColorText.colorize(GameUtil.fillPlaceholder("Thuộc tính bảo thạch: %U\n", GameTables.describePower(item.gemId, item.gemLevel)), 65280);
        // The shown cost is twice the inlay rank, e.g. rank 3 shows 6.
        info = info + GameUtil.fillPlaceholder("Hãy chọn bảo thạch mới để thay, thay cần tiêu hao /cffff00%U/p bảo thạch.\n", (item.rank << 1) + "");
        ScreenBuilder dialog;
        dialog = ScreenBuilder.createSelect(info, gemNames, gems, ActionHandler.getInstance(), (byte) 50, parent);
        if (dialog != null) {
            dialog.setData(item);
        }
    }

    /**
     * Uses two round trips. Packet 11507 asks the cost and returns entry pairs of slot short and
     * quantity byte. After the user confirms, packet 11508 sends the same pairs back with true. By
     * the code, newGem supplies the current gem power and rank and is the Item2 rewritten from the
     * result, while oldGem supplies the effect that is previewed.
     */
    public static void swapGem(Item2 oldGem, Item2 newGem, ScreenBuilder dialog) {
        Packet pkt;
        if (oldGem == null || dialog == null) {
            return;
        }
        Player2 currentPlayer;
        currentPlayer = player;
        if (currentPlayer == null) {
            return;
        }
        Inventory currentInventory;
        currentInventory = currentPlayer.inventory;
        if (currentInventory == null) {
            return;
        }
        pkt = new Packet(11507);
        pkt.writeShort(newGem.useType);
        pkt.writeInt(newGem.itemCode);
        pkt.writeShort(oldGem.useType);
        if (!PacketFactory.sendAndWait(pkt)) {
            return;
        }
        Packet response;
        response = PacketFactory.getCurrent();
        if (response == null) {
            return;
        }
        byte entryCount;
        entryCount = response.readByte();
        StringBuffer message;
        message = new StringBuffer();
        message.append(new StringBuffer().append(newGem.getShortText()).append("\n").toString());
        // The preview value is newGem.rank times oldGem.effect1Value, cast to short; e.g. rank 3
        // and value 20 show 60.
        message.append(new StringBuffer().append(GameTables.describePower(newGem.gemId, newGem.gemLevel)).append(" -> ").append(ColorText.colorize(GameTables.describePower(oldGem.effect1Id, (short) (newGem.rank * oldGem.effect1Value)), 65280)).append("\n").toString());
        message.append(new StringBuffer().append(GameStrings.getText(213)).append(": ").toString());
        short[] slotIds;
        slotIds = new short[entryCount];
        byte[] slotCounts;
        slotCounts = new byte[entryCount];
        int totalCount;
        totalCount = 0;
        String firstName;
        firstName = "";
        int firstCount;
        firstCount = 0;
        String secondName;
        secondName = "";
        int secondCount;
        secondCount = 0;
        // The first entry's item code, kept in totalCount, defines the first group; later entries
        // with that code add to firstCount, and the rest add to secondCount under the last such
        // name. Example: codes X(2), X(3), Y(1) show X x5 and Y x1. Slots that resolve to no item
        // are still echoed in the second request but are not counted.
        for (int i = 0; i < entryCount; ++i) {
            short slotId;
            slotId = response.readShort();
            byte qty;
            qty = response.readByte();
            Item2 mat;
            mat = currentInventory.getItemAt((int) slotId);
            slotIds[i] = slotId;
            slotCounts[i] = qty;
            if (mat == null) continue;
            if (i == 0) {
                totalCount = mat.itemCode;
                firstName = mat.name;
                firstCount += qty;
                continue;
            }
            if (totalCount == mat.itemCode) {
                firstCount += qty;
                continue;
            }
            secondName = mat.name;
            secondCount += qty;
        }
        if (!StringUtil.isEmpty(firstName) && firstCount > 0) {
            message.append(new StringBuffer().append(firstName).append("x").append(firstCount).append("\n").toString());
        }
        if (!StringUtil.isEmpty(secondName) && secondCount > 0) {
            message.append(new StringBuffer().append(secondName).append("x").append(secondCount).append("\n").toString());
        }
        message.append("Đồng ý thay bảo thạch mới?");
        byte answer;
        answer = ScreenBuilder.askWithType(GameStrings.getText(15), message.toString(), 6);
        // Any answer other than 10 ends here without sending 11508.
        if (answer != 10) {
            return;
        }
        pkt = new Packet(11508);
        pkt.writeShort(newGem.useType);
        pkt.writeInt(newGem.itemCode);
        pkt.writeByte(entryCount);
        for (int j = 0; j < entryCount; ++j) {
            pkt.writeShort(slotIds[j]);
            pkt.writeByte(slotCounts[j]);
        }
        pkt.writeBoolean(true);
        if (!PacketFactory.sendAndWait(pkt)) {
            return;
        }
        Packet result;
        result = PacketFactory.getCurrent();
        if (result == null) {
            return;
        }
        byte resultCode;
        resultCode = result.readByte();
        // A negative result code carries an error string in place of item data.
        if (resultCode < 0) {
            ScreenBuilder.createError(result.readString());
            return;
        }
        for (int k = 0; k < entryCount; ++k) {
            // Each listed slot gives up the count the cost reply named, before the new gem is
            // decoded from the rest of the result.
            currentInventory.removeStack(slotIds[k], (int) slotCounts[k]);
        }
        Item2.decodeInto(newGem, result);
        player.inventory.refreshItem(newGem);
        // Unlike inlayGem, sync is sent every time here, without comparing stats.
        player.recalculate();
        player.sync();
        player.refreshView();
        ScreenBuilder.showBattleResult();
        ScreenBuilder itemScreen;
        // The item detail screen found by 4 and the screen found by 2 are refreshed with the
        // rewritten item before the success text and the caller's dialog are shown.
        itemScreen = ScreenBuilder.find(4);
        ScreenBuilder.showItemDetail(itemScreen, player, newGem, false);
        ScreenBuilder playerScreen;
        playerScreen = ScreenBuilder.find(2);
        ScreenBuilder.bindContact(playerScreen, (Object) player, false);
        StringBuffer finishText;
        finishText = new StringBuffer();
        finishText.append(newGem.getBaseNameLine(true)).append("\n").append(ColorText.colorize(newGem.getUpgradeText(true), 65280));
        ScreenBuilder.createError(GameUtil.fillPlaceholder("Thay bảo thạch thành công\n%U", finishText.toString()));
        dialog.show();
    }

    /**
     * Runs only after SessionCheck.verifySession passes and rejects missing or protected items. It
     * asks for confirmation, where answer 20 restores the item from a snapshot and returns false.
     * Otherwise it sends the lock request and, on success, marks the item locked locally and shows
     * its lock effects.
     */
    public static boolean lockItem(Player2 player, Item2 item) {
        if (!SessionCheck.verifySession()) {
            return false;
        }
        if (player == null) {
            return false;
        }
        Inventory inv;
        inv = player.inventory;
        if (inv == null) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.isProtected()) {
            ScreenBuilder.createError("Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        String message;
        message = GameUtil.fillPlaceholder("Có khóa vật phẩm %U không？", item.getBaseNameLine(true));
        Item2 snapshot;
        // The snapshot is taken before upgradeStar is called, so a cancel puts the item's fields
        // back to their state before that call.
        snapshot = item.clone();
        item.copyTo(snapshot);
        item.copyEffectsTo(snapshot);
        // When both star values are positive, the question text becomes whatever upgradeStar
        // returns.
        if (item.starMax > 0 && item.starCur > 0) {
            message = Game.upgradeStar(null, item, (byte) 3, false);
        }
        byte answer;
        answer = ScreenBuilder.askWithType(GameStrings.getText(15), message, 3);
        // Only answer 20 cancels; every other answer goes on to send the lock request.
        switch (answer) {
            case 20: {
                // cancelled: restore the item from the snapshot
                snapshot.copyTo(item);
                snapshot.copyEffectsTo(item);
                if (item != null) {
                    inv.restoreItem(item, item.useType);
                }
                return false;
            }
        }
        Packet request;
        // The request carries -1 as the use type, and the reply is not read; a successful send
        // alone sets flag bit 2 on the item.
        request = PacketFactory.newEquipItem((byte) 7, (byte) 7, item, (short) -1);
        if (!PacketFactory.sendAndWait(request)) {
            return false;
        }
        Item2 locked;
        locked = item;
        locked.flags |= 2;
        StringBuffer text;
        text = new StringBuffer();
        StringBuffer resultText;
        resultText = text;
        resultText.append(GameUtil.fillPlaceholder("%U đã khóa thành công!\nNhận được thuộc tính khóa: \n", item.getBaseNameLine(true)));
        // Each lock effect is shown only when its ID is above zero.
        if (item.lockEffect1Id > 0) {
            text.append(ColorText.colorize(GameTables.describePower(item.lockEffect1Id, item.lockEffect1Value), 65280) + "\n");
        }
        if (item.lockEffect2Id > 0) {
            text.append(ColorText.colorize(GameTables.describePower(item.lockEffect2Id, item.lockEffect2Value), 65280));
        }
        ScreenBuilder.openDialogFull(GameStrings.getText(15), resultText.toString(), 6, (byte) -1, true);
        return true;
    }

    /**
     * The inventory is reset before the request, so a failed send or missing reply leaves it empty
     * and returns false. Otherwise a byte count is read, each item is decoded with
     * Item2.decodeNew, and the new list replaces the inventory contents.
     */
    public static boolean loadInventory(Player2 player) {
        Packet request;
        if (player == null || player.inventory == null) {
            return false;
        }
        player.inventory.reset();
        request = PacketFactory.newInventoryRequest();
        if (!PacketFactory.sendAndWait(request)) {
            return false;
        }
        Packet response;
        response = PacketFactory.getCurrent();
        if (response == null) {
            return false;
        }
        byte count;
        count = response.readByte();
        Vector items;
        items = new Vector();
        for (int i = 0; i < count; ++i) {
            items.addElement(Item2.decodeNew(response));
        }
        player.inventory.setItems(items);
        return true;
    }

}
