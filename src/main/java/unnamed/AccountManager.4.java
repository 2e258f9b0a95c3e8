/*
 * Client-side handlers for changing a pet's skills with items of code 40020, inlaying and
 * replacing gems on equipment, locking items, and reloading the item list. Operations that talk to
 * the server send a Packet with PacketBuilder.sendAndWait and read the reply from
 * PacketBuilder.getCurrentRequest. They then update the local Card, Inventory or Pet and show a
 * MenuScreen dialog. Most handlers read the static player as their shared state. The pet skill
 * flow starts in showPetSkillChoices or showSkillResultDialog, which open prompts with action ids
 * 45 and 46 and attach their arguments as user data. It continues in handleSkillChoice and
 * handleSkillConfirm, which match the chosen option text and may start another round through
 * useItem.
 */
package unnamed;
import java.util.Vector;

public final class AccountManager {

    public static int index;

    public static int count;

    /**
     * Player whose inventory the handlers below use. handleSkillChoice, handleSkillConfirm,
     * openGemReplaceMenu and replaceGem return early while it is null, whereas
     * showSkillResultDialog then shows a count of zero.
     */
    public static Player2 player;

    public static boolean busy;

    public static byte byteA;

    public static int mode;

    public static int[] itemIds;

    /**
     * Reads a server reply that describes a pet skill change, then either applies the change at
     * once or asks the player to accept it. The packet must be positioned at a byte count of old
     * skill ids (shorts), followed by a byte count of new skills. The method does nothing if any
     * argument other than targetCard is null; a null targetCard still allows the direct apply but
     * suppresses the prompt.
     */
    private static void showPetSkillChoices(Player2 owner, Pet pet, Packet packet, Inventory inventory, Card stone, Card sourceCard, Card targetCard) {
        if (owner != null && packet != null && pet != null && inventory != null && stone != null && sourceCard != null) {
            Vector oldSkills = new Vector();
            Vector newSkills = new Vector();
            // The header counts items of stone's code in the inventory argument, while the options
            // below count code 40020 in the owner's inventory.
            StringBuffer text;
            (text = new StringBuffer()).append((new StringBuffer()).append(GameUtils.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", (new StringBuffer()).append(inventory.getItemCount(stone.code)).append("").toString())).append("\n").toString());
            // Stays true only when every old id read is -1, which includes a count of zero; for
            // example ids -1,-1 keep it true, while -1,17 clear it.
            boolean allEmpty = true;
            byte oldCount = packet.readByte();
            for (int i = 0; i < oldCount; ++i) {
                short skillId;
                if ((skillId = packet.readShort()) != -1) {
                    allEmpty = false;
                }

                // Ids are looked up even when they are -1, and ids the pet does not know add
                // nothing, so oldSkills can end up shorter than oldCount.
                if (pet.getSkill(skillId) != null) {
                    oldSkills.addElement(pet.getSkill(skillId));
                }
            }

            byte newCount = packet.readByte();
            for (int i = 0; i < newCount; ++i) {
                newSkills.addElement(Skill.fromStreamBasic(packet));
            }

            // With no old skills to replace, the new ones go straight into learnedSkills and the
            // result dialog opens, with no acceptance prompt and no confirmation request to the
            // server.
            if (allEmpty) {
                StringBuffer learned = new StringBuffer();

                for (int i = 0; i < newSkills.size(); ++i) {
                    Skill skill;
                    if ((skill = (Skill) newSkills.elementAt(i)) != null) {
                        learned.append((new StringBuffer()).append(skill.getDisplayName()).append("\n").toString());
                        pet.learnedSkills.addElement(skill);
                    }
                }

                showSkillResultDialog(learned.toString(), pet, targetCard);
                return;
            }

            // buildItemLabels is reached here only with allEmpty false, so it always produces the
            // paired and colored old-to-new rows.
            text.append(buildItemLabels(oldSkills, newSkills, allEmpty));
            String message = text.toString();
            if (owner != null && pet != null && targetCard != null) {
                Inventory ownerInventory;
                if ((ownerInventory = owner.inventory) != null) {
                    ownerInventory.getItems();
                    // The first option is always TextTable text 4, the continue option appears
                    // only when this count is positive, and the agree option is always last.
                    // handleSkillChoice matches these exact strings, trailing spaces included, so
                    // any change must be made in both places.
                    int stoneCount = ownerInventory.getItemCount(40020);
                    Vector options = new Vector();
                    options.addElement(TextTable.getText(4));
                    if (stoneCount > 0) {
                        options.addElement("Tiếp tục dùng đá tiềm năng ");
                    }

                    options.addElement("Đồng ý đổi ");
                    // Screens with these ids are closed first. An open screen of mode 15/45 is
                    // reused if there is one; otherwise a new prompt with action id 45 opens.
                    MenuScreen.removeScreens(35, 1);
                    MenuScreen.removeScreens(35, 4);
                    MenuScreen screen = MenuScreen.findScreenByMode(15, 45);
                    String prompt = (new StringBuffer()).append(message).append("\n/cff0000Đồng ý thay đổi kĩ năng không?/p\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString();
                    if (screen != null) {
                        // Both branches pass the same five-element user data in the same order
                        // (sourceCard, pet, oldSkills, newSkills, targetCard); keep them in step.
                        MenuScreen.showOptionPrompt(screen, prompt, MathUtil.toArray(options), new Object[]{sourceCard, pet, oldSkills, newSkills, targetCard});
                        return;
                    }

                    MenuScreen.showOptionPrompt(prompt, MathUtil.toArray(options), new Object[]{sourceCard, pet, oldSkills, newSkills, targetCard}, ActionDispatcher.getInstance(), (byte) 45, null);
                }
            }
        }
    }

    /**
     * Builds one "old --> new" text line per new skill. The arrays are sized by newSkills, so old
     * skills past that count never appear, and rows without an old skill show " - " on the left.
     */
    private static String buildItemLabels(Vector oldSkills, Vector newSkills, boolean allEmpty) {
        Skill[] before = new Skill[newSkills.size()];
        Skill[] after = new Skill[newSkills.size()];
        int[] colors = new int[newSkills.size()];
        StringBuffer text = new StringBuffer();
        // In this branch every row has an empty left side and the bare new skill name, with no
        // level and no color.
        if (allEmpty) {
            for (int i = 0; i < newSkills.size(); ++i) {
                Skill skill;
                if ((skill = (Skill) newSkills.elementAt(i)) != null) {
                    text.append((new StringBuffer()).append(" -  -->").append(skill.name).append("\n").toString());
                }
            }

            return text.toString();
        }

        // Row i starts with the i-th old skill, the i-th new skill and the default color 16776960,
        // which is 0xFFFF00 (yellow), matching the /cffff00 tag used elsewhere.
        for (int i = 0; i < newSkills.size(); ++i) {
            before[i] = i < oldSkills.size() ? (Skill) oldSkills.elementAt(i) : null;
            after[i] = (Skill) newSkills.elementAt(i);
            colors[i] = 16776960;
        }

        // line up each new skill with the old skill of the same id; red if the level dropped, green if it rose
        for (int i = 0; i < newSkills.size(); ++i) {
            // Worked example: old [A lv2, B lv1], new [B lv3, A lv1]. For i=0, j=1 matches A; 2>1
            // gives red, and the swap puts A lv1 in row 0. For i=1, j=1 matches B; 1<3 gives
            // green. Equal levels keep yellow.
            for (int j = 0; j < newSkills.size(); ++j) {
                if (before[i] != null && before[i].skillId == after[j].skillId) {
                    if (before[i].level > after[j].level) {
                        colors[i] = 16711680;
                    } else if (before[i].level < after[j].level) {
                        colors[i] = 65280;
                    }

                    // The swap moves the matched new skill into row i beside its old counterpart.
                    // The displaced skill moves to row j, where later iterations can still match
                    // it.
                    Skill swap = after[i];
                    after[i] = after[j];
                    after[j] = swap;
                }
            }
        }

        for (int i = 0; i < newSkills.size(); ++i) {
            // Each side reads as name(level text), where TextTable text 177 has its placeholder
            // filled with the level; only the right side gets the row color.
            String left = before[i] != null ? (new StringBuffer()).append(before[i].name).append("(").append(GameUtils.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(before[i].level).append("").toString())).append(")").toString() : " - ";
            String right = after[i] != null ? (new StringBuffer()).append(after[i].name).append("(").append(GameUtils.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(after[i].level).append("").toString())).append(")").toString() : "-";
            text.append((new StringBuffer()).append(left).append(" --> ").append(ColorText.colorize(right, colors[i])).append("\n").toString());
        }

        return text.toString();
    }

    /**
     * Handles the option picked in the skill change prompt. The agree option sends request 12022
     * with the pet id and true, and swaps old skills for new ones locally only after that send
     * succeeds. The continue option hands the first inventory card of code 40020 to useItem. Any
     * other choice only marks the screen dirty. Nothing happens when the pet or player is null.
     */
    public static void handleSkillChoice(String choice, MenuScreen screen, Pet pet, Vector oldSkills, Vector newSkills, Card card) {
        Player2 owner = player;
        if (pet != null && owner != null) {
            Inventory inventory;
            if ((inventory = owner.inventory) == null) {
                return;
            }

            int stoneCount = inventory.getItemCount(40020);
            // The request is built for every choice, but it is only sent in the agree branch.
            Packet request = new Packet(12022);
            // This test uses endsWith and the continue test below uses equals; both rely on the
            // exact option strings added in showPetSkillChoices.
            if (choice.endsWith("Đồng ý đổi ")) {
                request.writeByte((byte) pet.getId());
                request.writeBoolean(true);
                // A failed send returns here, so learnedSkills stays unchanged.
                if (!PacketBuilder.sendAndWait(request)) {
                    return;
                }

                // The screen is marked dirty here when no items of code 40020 remain, and marked
                // again after the swap in every case.
                if (stoneCount <= 0) {
                    screen.markDirty();
                }

                StringBuffer learned = new StringBuffer();

                Skill skill;
                for (int i = 0; i < oldSkills.size(); ++i) {
                    if ((skill = (Skill) oldSkills.elementAt(i)) != null) {
                        // Old skills are removed from learnedSkills first; the new ones are then appended
                        // to learnedSkills and listed for the result dialog.
                        pet.learnedSkills.removeElement(skill);
                    }
                }

                for (int i = 0; i < newSkills.size(); ++i) {
                    if ((skill = (Skill) newSkills.elementAt(i)) != null) {
                        learned.append((new StringBuffer()).append(skill.getDisplayName()).append("\n").toString());
                        pet.learnedSkills.addElement(skill);
                    }
                }

                screen.markDirty();
                showSkillResultDialog(learned.toString(), pet, card);
                return;
            }

            if (choice.equals("Tiếp tục dùng đá tiềm năng ")) {
                if (stoneCount > 0) {
                    // The stone used is the first card of code 40020 in the inventory's item list.
                    Card stone = null;
                    Vector items = inventory.getItems();
                    for (int i = 0; i < items.size() && stone == null; i++) {
                        Card entry = (Card) items.elementAt(i);
                        if (entry != null && entry.code == 40020) {
                            stone = entry;
                        }
                    }
                    useItem(player, stone, true, card, pet);
                }
            } else {
                screen.markDirty();
            }
        }
    }

    /**
     * Shows the skills just learned under a header with the remaining count of code 40020. It
     * offers TextTable text 4, plus the continue option when that count is positive, in a prompt
     * with action id 46 and user data {pet, card}. With no player or inventory, the count is taken
     * as zero.
     */
    private static void showSkillResultDialog(String skillText, Pet pet, Card card) {
        int stoneCount = 0;
        Player2 owner;
        Inventory inventory;
        if ((owner = player) != null) {
            stoneCount = (inventory = owner.inventory) == null ? 0 : inventory.getItemCount(40020);
        }

        Vector options = new Vector();
        options.addElement(TextTable.getText(4));
        // A negative count ends the method here without showing any dialog.
        if (stoneCount < 0) {
            return;
        } else {
            if (stoneCount > 0) {
                options.addElement("Tiếp tục dùng đá tiềm năng ");
            }

            String header = GameUtils.fillPlaceholder("Đá Tiềm Năng trân thú còn lại %U \n", (new StringBuffer()).append(stoneCount).append("").toString());
            String prompt = (new StringBuffer()).append((new StringBuffer()).append(header).append(skillText).toString()).append("\n(Tiếp tục dùng Đá Tiềm Năng trân thú thay đổi kĩ năng cũ.)").toString();
            MenuScreen.showOptionPrompt(prompt, MathUtil.toArray(options), new Object[]{pet, card}, ActionDispatcher.getInstance(), (byte) 46, null);
        }
    }

    /**
     * Handles the pick from the result dialog. Only the continue option with a positive count of
     * code 40020 acts: it finds the first such card in getItems and passes it to useItem. Every
     * other choice, and a null pet, player or inventory, leaves all state as it is.
     */
    public static void handleSkillConfirm(String choice, Pet pet, Card card) {
        if (pet != null) {
            Player2 owner;
            if ((owner = player) != null) {
                Inventory inventory;
                if ((inventory = owner.inventory) != null) {
                    int stoneCount = inventory.getItemCount(40020);
                    if (choice.equals("Tiếp tục dùng đá tiềm năng ") && stoneCount > 0) {
                        Card stone = null;
                        Vector items = inventory.getItems();
                        for (int i = 0; i < items.size() && stone == null; i++) {
                            Card entry = (Card) items.elementAt(i);
                            if (entry != null && entry.code == 40020) {
                                stone = entry;
                            }
                        }
                        useItem(player, stone, true, card, pet);
                    }

                }
            }
        }
    }

    /**
     * Opens a selection dialog listing inventory.getItemsFor(card) with action id 1, stores card
     * as the screen's user data, then fills in the item info. It returns early on a failed session
     * check or a null inventory, and owner must not be null.
     */
    public static void openItemDetail(Player2 owner, Card card, MenuScreen parent) {
        MenuScreen screen;
        if (!SessionChecker.checkSession()) {
            return;
        } else {
            Inventory inventory;
            if ((inventory = owner.inventory) == null) {
                return;
            } else {
                if ((screen = MenuScreen.showSelectDialog(null, null, inventory.getItemsFor(card), ActionDispatcher.getInstance(), (byte) 1, parent)) != null) {
                    screen.setUserData(card);
                }

                // updateItemInfo runs even when showSelectDialog returned null.
                MenuScreen.updateItemInfo(screen, owner, null, true);
            }
        }
    }

    /**
     * Sends an inlay request for item using gem's category, applies the reply to item and
     * inventory, and appends the outcome text to message. Before sending, it returns false for a
     * missing owner, inventory, item or gem, when hasMaxCount() is false, or when the item is
     * special (with a help window). It also returns false if the send fails or no reply is
     * available. Otherwise it returns true, even when the inlay itself failed.
     */
    public static boolean tryInlay(Player2 owner, Card item, Card gem, StringBuffer message) {
        if (owner == null) {
            return false;
        }

        Inventory inventory;
        if ((inventory = owner.inventory) == null) {
            return false;
        }

        if (item != null && gem != null) {
            if (!item.hasMaxCount()) {
                return false;
            }

            if (item.isSpecial()) {
                MenuScreen.createHelpWindow("Không thể dùng vật phẩm trong bày bán!");
                return false;
            }

            Packet request;
            if (!PacketBuilder.sendAndWait(request = PacketBuilder.createItemRequest((byte) 6, (byte) 6, item, gem.category))) {
                return false;
            }

            Packet reply;
            if ((reply = PacketBuilder.getCurrentRequest()) == null) {
                return false;
            }

            // Only a result byte of 6 carries the fields below. Any other value leaves success
            // false, so the failure text is appended and item stays unchanged.
            byte result = reply.readByte();
            boolean success = false;
            switch (result) {
                case 6: {
                    success = reply.readBoolean();
                    int failed = !success ? 1 : 0;
                    // -33 is ~32, so bit 32 is cleared and then set again only on failure; for
                    // example flags 0x25 becomes 0x05 on success and stays 0x25 on failure.
                    item.flags &= -33;
                    if (failed != 0) {
                        item.flags |= 32;
                    }

                    // The reply fields must be read in this order: gem count, gem type as an
                    // unsigned byte (0 to 255), gem level as a short, then a used-item count.
                    item.gemCount = reply.readByte();
                    item.gemType = MathUtil.unsignedByte(reply.readByte());
                    item.gemLevel = reply.readShort();
                    byte usedCount;
                    // A used count of 0 means no further fields follow. Otherwise the reply holds
                    // an item id and one skipped value, and the inventory count for that id is set
                    // to usedCount.
                    if ((usedCount = reply.readByte()) != 0) {
                        short usedId = reply.readShort();
                        reply.skipValue();
                        inventory.setItemCount(usedId, (int) usedCount);
                    }
                    break;
                }
                default:
                    break;
            }

            if (success) {
                // Color by gem count: up to 3 uses tier 2, 4 to 6 use tier 4, and above 6 uses
                // tier 3. For example, gemCount 5 gives tier 4 and 7 gives tier 3.
                int color = GameTables.getColorByTier(2);
                if (item.gemCount > 6) {
                    color = GameTables.getColorByTier(3);
                } else if (item.gemCount > 3) {
                    color = GameTables.getColorByTier(4);
                }

                message.append((new StringBuffer()).append("Mi đã khảm nạm thành công").append(ColorText.colorize(GameUtils.fillPlaceholder("viên bảo thạch thứ %U ", (new StringBuffer()).append(item.gemCount).append("").toString()), color)).append("!").toString());
            } else {
                message.append(ColorText.colorize("Khảm thất bại, thuộc tính khảm nạmbảo lưu, lần áu khảm nạp sẽ bắt đầu lại!", 16711680));
            }

            // The three stats are captured before recalcStats so that refreshEquipment runs only
            // when one of them changed; saveStats and enableOption4 run on every path that reaches
            // here.
            int primary = owner.getPrimaryStat();
            int secondary = owner.getSecondaryStat();
            int tertiary = owner.getTertiaryStat();
            owner.recalcStats();
            if (owner.getPrimaryStat() != primary || owner.getSecondaryStat() != secondary || owner.getTertiaryStat() != tertiary) {
                owner.refreshEquipment();
            }

            owner.saveStats();
            MenuScreen.enableOption4();
            return true;
        }

        return false;
    }

    /**
     * Lists inventory gems that can replace the gems inlaid in item, then opens a selection dialog
     * with action id 50 and item as user data. It returns quietly for a null item, a failed
     * session check, or a missing player or inventory, and shows a help window when there are no
     * candidates.
     */
    public static void openGemReplaceMenu(Card item, MenuScreen parent) {
        if (item == null) {
            return;
        } else if (!SessionChecker.checkSession()) {
            return;
        } else {
            Player2 owner;
            if ((owner = player) == null) {
                return;
            } else {
                Inventory inventory;
                if ((inventory = owner.inventory) == null) {
                    return;
                } else {
                    Vector gems;
                    if (inventory.slots == null) {
                        gems = null;
                    } else if (item == null) {
                        gems = null;
                    } else {
                        Vector found = new Vector();

                        Card slot;
                        // Candidates are the slots from index 30 up to and including
                        // inventory.size that are not special, have type 30, pass Card.isOddSlot
                        // on effect1Id, and have an effect1Value other than 1.
                        for (int i = 30; i <= inventory.size; ++i) {
                            if ((slot = inventory.slots[i]) != null && !slot.isSpecial() && slot.type == 30 && Card.isOddSlot(slot.effect1Id) && slot.effect1Value != 1) {
                                found.addElement(slot);
                            }
                        }

                        gems = found;
                    }

                    if (gems != null && gems.size() > 0) {
                        // The null is inserted after the emptiness check, so the list holds one
                        // more entry than there are candidates, and real gems start at index 1.
                        gems.insertElementAt(null, 0);
                        String[] labels = buildItemLabelsArray(gems, false);
                        String text = (new StringBuffer()).append(item.getLine()).append("\n").toString();
                        text = (new StringBuffer()).append(text).append(GameUtils.fillPlaceholder("Khảm bảo thạch: %U\n", (new StringBuffer()).append(item.gemCount).append("").toString())).toString();
                        text = (new StringBuffer()).append(text).append(ColorText.colorize(GameUtils.fillPlaceholder("Thuộc tính bảo thạch: %U\n", GameTables.describePower(item.gemType, item.gemLevel)), 65280)).toString();
                        // The cost shown is gemCount shifted left once, which doubles it: 3 inlaid
                        // gems show a cost of 6.
                        text = (new StringBuffer()).append(text).append(GameUtils.fillPlaceholder("Hãy chọn bảo thạch mới để thay, thay cần tiêu hao /cffff00%U/p bảo thạch.\n", (new StringBuffer()).append(item.gemCount << 1).append("").toString())).toString();

                        MenuScreen screen;
                        if ((screen = MenuScreen.showSelectDialog(text, labels, gems, ActionDispatcher.getInstance(), (byte) 50, parent)) != null) {
                            screen.setUserData(item);
                        }
                    } else {
                        MenuScreen.createHelpWindow("Trong túi không có bảo thạch có thể thay!");
                    }
                }
            }
        }
    }

    /**
     * Uses two round trips. Request 11507 asks the cost of replacing item's gems with newGem;
     * after the player confirms, request 11508 performs the replacement, and the item is then
     * decoded from the reply while stats and screens refresh. Nothing happens when newGem, screen,
     * player or inventory is null, or when a send fails.
     */
    public static void replaceGem(Card newGem, Card item, MenuScreen screen) {
        Player2 owner;
        if (newGem != null && screen != null) {
            if ((owner = player) == null) {
                return;
            }

            Inventory inventory;
            if ((inventory = owner.inventory) == null) {
                return;
            }

            Packet request;
            (request = new Packet(11507)).writeShort(item.category);
            // The request carries item's category (short), item's code (int) and newGem's category
            // (short); request 11508 repeats the first two fields.
            request.writeInt(item.code);
            request.writeShort(newGem.category);
            if (!PacketBuilder.sendAndWait(request)) {
                return;
            }

            Packet reply;
            if ((reply = PacketBuilder.getCurrentRequest()) == null) {
                return;
            }

            byte costCount = reply.readByte();
            StringBuffer text;
            (text = new StringBuffer()).append((new StringBuffer()).append(item.getLine()).append("\n").toString());
            // The preview value is item.gemCount times newGem.effect1Value, cast to short; for
            // example 4 gems with value 3 preview as 12 under effect1Id.
            text.append((new StringBuffer()).append(GameTables.describePower(item.gemType, item.gemLevel)).append(" -> ").append(ColorText.colorize(GameTables.describePower(newGem.effect1Id, (short) (item.gemCount * newGem.effect1Value)), 65280)).append("\n").toString());
            text.append((new StringBuffer()).append(TextTable.getText(213)).append(": ").toString());
            short[] costIds = new short[costCount];
            byte[] costAmounts = new byte[costCount];
            int firstCode = 0;
            String firstName = "";
            int firstTotal = 0;
            String otherName = "";
            int otherTotal = 0;
            // Each cost entry is a short id and a byte amount. Both are kept for the confirmation
            // even when the id is not in the inventory, but such entries add nothing to the text.
            for (int i = 0; i < costCount; ++i) {
                short costId = reply.readShort();
                byte amount = reply.readByte();
                Card cost = inventory.getItemById((int) costId);
                costIds[i] = costId;
                costAmounts[i] = amount;
                if (cost != null) {
                    // The entry at index 0 sets firstCode. Later entries with that code add to
                    // firstTotal, and all others add to one second total shown under the last such
                    // name. For example, entries A x2, A x1, B x3 display as "Ax3" and "Bx3".
                    if (i == 0) {
                        firstCode = cost.code;
                        firstName = cost.name;
                        firstTotal += amount;
                    } else if (firstCode == cost.code) {
                        firstTotal += amount;
                    } else {
                        otherName = cost.name;
                        otherTotal += amount;
                    }
                }
            }

            if (!MathUtil.isBlank(firstName) && firstTotal > 0) {
                text.append((new StringBuffer()).append(firstName).append("x").append(firstTotal).append("\n").toString());
            }

            if (!MathUtil.isBlank(otherName) && otherTotal > 0) {
                text.append((new StringBuffer()).append(otherName).append("x").append(otherTotal).append("\n").toString());
            }

            text.append("Đồng ý thay bảo thạch mới?");
            byte answer;
            // Only answer 10 proceeds; any other answer leaves item and inventory untouched.
            if ((answer = MenuScreen.showMessageTimed(TextTable.getText(15), text.toString(), 6)) == 10) {
                Packet confirm;
                (confirm = new Packet(11508)).writeShort(item.category);
                confirm.writeInt(item.code);
                confirm.writeByte(costCount);

                for (int i = 0; i < costCount; ++i) {
                    confirm.writeShort(costIds[i]);
                    confirm.writeByte(costAmounts[i]);
                }

                confirm.writeBoolean(true);
                if (!PacketBuilder.sendAndWait(confirm)) {
                    return;
                }

                Packet result;
                if ((result = PacketBuilder.getCurrentRequest()) == null) {
                    return;
                }

                byte status;
                // A negative status carries a message string that is shown instead, and no cost is
                // consumed.
                if ((status = result.readByte()) < 0) {
                    MenuScreen.createHelpWindow(result.readString());
                    return;
                }

                // Costs are consumed locally with the same ids and amounts that were sent, before
                // the item is decoded from the rest of the reply.
                for (int i = 0; i < costCount; ++i) {
                    inventory.consume(costIds[i], (int) costAmounts[i]);
                }

                Card.decodeInto(item, result);
                owner.inventory.updateItem(item);
                owner.recalcStats();
                owner.refreshEquipment();
                owner.saveStats();
                MenuScreen.enableOption4();
                MenuScreen itemScreen;
                // Screens 4 and 2 are refreshed through findScreen. The help window then shows the
                // item's header line and its base value in green.
                MenuScreen.updateItemInfo(itemScreen = MenuScreen.findScreen(4), player, item, false);
                MenuScreen ownerScreen;
                MenuScreen.refreshScreen(ownerScreen = MenuScreen.findScreen(2), (Object) player, false);
                StringBuffer details = new StringBuffer();
                MenuScreen.createHelpWindow(GameUtils.fillPlaceholder("Thay bảo thạch thành công\n%U", details.append(item.getHeaderLine(true)).append("\n").append(ColorText.colorize(item.getBaseValue(true), 65280)).toString()));
                screen.markDirty();
            }
        }
    }

    /**
     * Asks the player to confirm locking item, then sends lock request 7. On success it sets bit 2
     * of flags and lists lock effects 4 and 5 in a confirm window. It returns false on a failed
     * session check, a missing owner, inventory or item, a special item (with a help window), a
     * decline, or a failed send.
     */
    public static boolean lockItem(Player2 owner, Card item) {
        if (!SessionChecker.checkSession()) {
            return false;
        } else if (owner == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = owner.inventory) == null) {
                return false;
            } else if (item == null) {
                return false;
            } else if (item.isSpecial()) {
                MenuScreen.createHelpWindow("Không thể dùng vật phẩm trong bày bán!");
                return false;
            } else {
                String prompt = GameUtils.fillPlaceholder("Có khóa vật phẩm %U không？", item.getHeaderLine(true));
                // backup holds the item's fields and stats from before the prompt, so that a
                // decline can restore them.
                Card backup = item.copy();
                item.copyTo(backup);
                item.copyStatsTo(backup);
                // Items that have both sockets and stars get their prompt from buildLockPrompt
                // with mode 3 instead.
                if (item.socketCount > 0 && item.currentStars > 0) {
                    prompt = buildLockPrompt(null, item, (byte) 3, false);
                }

                byte answer;
                // Only answer 20 counts as a decline: the item is restored from backup and
                // returned to the inventory under its category. Any other answer goes on to lock
                // the item.
                if ((answer = MenuScreen.showMessageTimed(TextTable.getText(15), prompt, 3)) == 20) {
                    backup.copyTo(item);
                    backup.copyStatsTo(item);
                    if (item != null) {
                        inventory.returnItem(item, item.category);
                    }

                    return false;
                } else {
                    Packet request;
                    if (PacketBuilder.sendAndWait(request = PacketBuilder.createItemRequest((byte) 7, (byte) 7, item, (short) -1))) {
                        item.flags |= 2;
                        StringBuffer text = new StringBuffer();
                        text.append(GameUtils.fillPlaceholder("%U đã khóa thành công!\nNhận được thuộc tính khóa: \n", item.getHeaderLine(true)));
                        // Effects with an id of 0 or less are left out of the text.
                        if (item.effect4Id > 0) {
                            text.append((new StringBuffer()).append(ColorText.colorize(GameTables.describePower(item.effect4Id, item.effect4Value), 65280)).append("\n").toString());
                        }

                        if (item.effect5Id > 0) {
                            text.append(ColorText.colorize(GameTables.describePower(item.effect5Id, item.effect5Value), 65280));
                        }

                        MenuScreen.createConfirmWindow(TextTable.getText(15), text.toString(), 6, (byte) -1, true);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the owner's inventory, requests the item list with packet 12017, decodes a byte
     * count of cards with Card.decodeNew, and replaces the inventory's items with them. Returns
     * true only when a reply was read; otherwise the inventory keeps its refreshed state.
     */
    public static boolean loadItemList(Player2 owner) {
        if (owner != null) {
            if (owner.inventory != null) {
                owner.inventory.refresh();
                Packet request;
                if (PacketBuilder.sendAndWait(request = PacketBuilder.newPacket12017())) {
                    Packet reply;
                    if ((reply = PacketBuilder.getCurrentRequest()) != null) {
                        byte itemCount = reply.readByte();
                        Vector items = new Vector();

                        for (int i = 0; i < itemCount; ++i) {
                            items.addElement(Card.decodeNew(reply));
                        }

                        owner.inventory.setItems(items);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
