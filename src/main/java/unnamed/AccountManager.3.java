/*
 * Uses one inventory item for a player and applies the server's reply. useItem checks the owner,
 * the session, the slot copy of the item and its requirements, and asks for confirmation for some
 * kinds of item. It then picks an action code from the item's kind, sends the request, removes one
 * unit from the stack and updates the player, the pet or the windows according to the result code
 * in the reply. For stone code 40004 it builds an action window whose continue entry matches the
 * title that continueUsingItem tests; continueUsingItem then calls useItem again with the static
 * player. getStarRating turns a pet stat into the star text shown as a before and after
 * comparison.
 */
package unnamed;
import java.util.Vector;

import lib.Form;

public final class AccountManager {
    public static int[] itemIds;
    public static boolean busy;
    public static Animation connection;
    public static String myName;
    public static String message;
    /**
     * Player used by continueUsingItem as the item's owner, and passed to the repair saving
     * calculation in result case 15 in place of the owner argument.
     */
    public static Player2 player;

    /**
     * Returns true only when every check passes, the request is sent, and exactly one unit is
     * removed from the item's stack. card2 and pet are the optional target card and pet, and flag
     * controls whether a result window is shown at the end.
     */
    public static boolean useItem(Player2 owner, Card card, boolean flag, Card card2, Pet pet) {
        if (owner == null) {
            return false;
        }
        // When any of c(52), c(51), c(50) or c(49) is positive, the session check is skipped;
        // otherwise a failed session check ends the call. A null card makes hasOffer false, so the
        // session check runs before the null test below.
        boolean hasOffer = card != null && (card.c(50) > 0 || card.c(49) > 0 || card.c(52) > 0 || card.c(51) > 0);
        if (!hasOffer && !SessionChecker.checkSession()) {
            return false;
        }
        Inventory inventory;
        if ((inventory = owner.inventory) == null) {
            return false;
        }
        if (card == null) {
            return false;
        }
        // Check trưng bày
        if (card.isSpecial()) {
            MenuScreen.createHelpWindow("Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        // The card's category doubles as the inventory slot key. card3 is the slot's own entry and
        // is the one used for requirements, slot use and effects, while card still decides the
        // code and the kind tests.
        short cardType = card.category;
        Card card3;
        if ((card3 = inventory.findBySlot(cardType)) == null) {
            return false;
        }
        StringBuffer text = new StringBuffer();
        // checkRequirements writes the reason for a refusal into text, which is then shown in the
        // refusal window.
        if (!Card.checkRequirements(owner, card3, text)) {
            MenuScreen.createNamedWindow(TextTable.getText(14), text.toString(), false);
            return false;
        }
        // Collects text read from the reply in cases 1, 4, 11 and 12, and is shown only when flag
        // is true.
        StringBuffer resultText = new StringBuffer();
        if (!card3.canUseForSlot(1)) {
            MenuScreen.createNamedWindow(TextTable.getText(14), "Không thể sử dụng trong thế giới!", false);
            return false;
        }

        // Code 40016 goes straight to applyItemBuff with the slot key, so no request is built here
        // and no stack is reduced.
        if (card.code == 40016) {
            return applyItemBuff(false, cardType);
        }
        // Items in this code range need two confirmations: the timed message must return exactly
        // 10, and then the player must type "ok".
        if (GameTables.isRange41100(card.code)) {
            byte choice;
            if ((choice = MenuScreen.showMessageTimed(TextTable.getText(15),
                    GameUtils.fillPlaceholder("Mi sắp chuyển phái thành: %U\nCảnh báo: \n1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n2. Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n 3. Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.", ColorText.colorize(card.name, 16711680)), 3))
                    != 10) {
                return false;
            }

            boolean before;
            // Without a valid session the typed check is skipped and before stays false, so the
            // call ends with the wrong-input message.
            if (!SessionChecker.checkSession()) {
                before = false;
            } else {
                GameDialog dialog = GameDialog.createSingleFieldDialog(60, TextTable.getText(15), "Hãy nhập ok xác nhận: ", "", 6, 0);
                ((Form) dialog)
                        .append(" Cảnh báo: \n1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n2.Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n 3.Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.");
                Packet packet;
                String inputStr;
                if ((packet = GameDialog.awaitSession(dialog)) == null) {
                    before = false;
                } else if (!(inputStr = packet.readString()).trim().toLowerCase().equals("ok")) {
                    before = false;
                } else {
                    before = true;
                }
            }

            // Nhập đúng
            if (!before) {
                MenuScreen.createHelpWindow("Nhập không đúng.");
                return false;
            }
        }

        // The chain below takes the first test that matches, so an item that is both isTypeE and
        // isSlotOneOnly gets 13, not 12. When no test matches, actionType stays 0, and that choice
        // decides whether the request waits for a reply further down.
        int actionType = 0;

        if (GameTables.isRange41100(card.code)) {
            actionType = 18;
        } else if (card.isCritItem()) {
            actionType = 1;
        } else if (card.isSlotThreeSix()) {
            actionType = 4;
        } else if (card.isTypeA()) {
            actionType = 8;
        } else if (card.effect1Id == 99) {
            actionType = 10;
        } else if (card.isTypeC()) {
            actionType = 19;
        } else if (card.isTypeD()) {
            actionType = 14;
        } else if (card.isTypeE()) {
            actionType = 13;
        } else if (card.isSlotOneOnly()) {
            actionType = 12;
        } else if (card.effect1Id == 119) {
            actionType = 11;
        } else if (card.isTypeB()) {
            actionType = 15;
        } else if (card.isSlotTwoOnly()) {
            actionType = 16;
        } else if (card.isClassOne()) {
            actionType = 21;
        } else if (card.isClassTwo()) {
            actionType = 22;
        } else if (card.isClassThree()) {
            actionType = 23;
        } else if (card.isClassSix()) {
            actionType = 24;
        } else if (card.isClassFour()) {
            actionType = 25;
        } else if (card.isClassFive()) {
            actionType = 26;
        } else if (GameCanvas.state == 53 || GameCanvas.state == 51 || GameCanvas.state == 62
                || GameCanvas.hasScreen()
                || card.isTimed()
                || card.needsVip()
                || GameCanvas.hasTournament()) {
            // Reached only when no kind test matched. Code 20 applies when the canvas state is 53,
            // 51 or 62, a screen is open, the item is timed or needs VIP, or a tournament is on.
            actionType = 20;
        }
        // -1 marks that there is no second target card in the request.
        short itemCategoryId2 = -1;

        if (card2 != null) {
            itemCategoryId2 = card2.category;
        }
        // Special-category items with no target fall back to the card in slot 1 and the selected
        // pet. Both must exist, or the use is refused.
        if (card.isSpecialCategory() && itemCategoryId2 == -1) {
            card2 = owner.inventory.getSlot(1);
            pet = (Pet) owner.getSelectedPet();
            if (card2 == null || pet == null) {
                MenuScreen.createHelpWindow("Mi chưa chọn trân thú xuất chiến!");
                return false;
            }
            itemCategoryId2 = card2.category;
        }
        // Only a reply of 20 cancels here, unlike the class-change prompt, which needs exactly 10
        // to go on. For example, a pet at training level 3 gets this warning, and any other answer
        // proceeds.
        if (pet != null && pet.getTrainingLevel() > 1 && card.isTypeE()) {
            byte key;
            if ((key = MenuScreen.showMessageTimed("Thông báo đạo cụ ", GameUtils.fillPlaceholder("Cấp trân thú là %U, đạo cụ này sẽ khiến /cff0000trân thú biến thành cấp 1 /p, mi đồng ý dùng đạo cụ này không?", pet.getTrainingLevel() + ""), 3)) == 20) {
                return false;
            }
        }
        // A class-one item passes through this gender prompt and also the generic prompt below, so
        // the player answers twice.
        if (card.isClassOne()) {
            byte key2;
            if ((key2 = MenuScreen.showMessageTimed("Thông báo đạo cụ ", "Bạn có chắc chắn bạn muốn thay đổi giới tính?", 3)) == 20) {
                return false;
            }
        }
        if (card.isClassOne() || card.isClassTwo() || card.isClassThree() || card.isClassSix() || card.isClassFour() || card.isClassFive()) {
            byte key3;
            if ((key3 = MenuScreen.showMessageTimed("Thông báo đạo cụ ", GameUtils.fillPlaceholder("Bạn có chắc chắn bạn muốn sử dụng %U làm gì?", ColorText.colorize(card.name, 16777215)), 3)) == 20) {
                return false;
            }
        }
        // These two values are set only by result cases 15 and 16, and are read only by the result
        // windows shown when flag is true.
        int savedCost = 0;
        String introduceName = "";
        Packet outPacket = PacketBuilder.createItemRequest((byte) actionType, (byte) 3, card, itemCategoryId2);
        // With action 0 the request is sent or queued without waiting and no reply is read, so
        // resultText stays empty and the result switch is skipped.
        if (actionType == 0) {
            PacketBuilder.sendOrQueue(outPacket);
            int removed;
            if ((removed = inventory.removeStack(cardType, 1)) != 1) {
                return false;
            }
        } else {
            // For every other action the code waits for the reply, and requires that the reply
            // exists and that one unit was removed before it reads the result code. If either
            // fails, the call returns false with the reply unread.
            if (!PacketBuilder.sendAndWait(outPacket)) {
                return false;
            }
            Packet inPacket;
            if ((inPacket = PacketBuilder.getCurrentRequest()) == null) {
                return false;
            }
            int removed;
            if ((removed = inventory.removeStack(cardType, 1)) != 1) {
                return false;
            }

            byte resultCode;
            switch (resultCode = inPacket.readByte()) {
                case 1:
                case 4: {
                    byte tag2Count;
                    // A non-zero count is followed by an id and an int that is skipped; that many
                    // units are then removed from the stack keyed by the id. For example, a count
                    // of 2 removes two units.
                    if ((tag2Count = inPacket.readByte()) != 0) {
                        short tag2Id = inPacket.readShort();
                        inPacket.readInt();
                        inventory.removeStack(tag2Id, (int) tag2Count);
                    }
                    PacketBuilder.buildDescription(inPacket, 2);
                    resultText.append(inPacket.readText());
                    // Codes 1 and 4 read the reply the same way, but only code 1 goes on to
                    // autoUseItem.
                    if (resultCode == 1) {
                        autoUseItem(owner);
                    }
                    break;
                }
                case 18: {
                    // The player update and the flag must be read in this order to follow the
                    // reply layout, and bit 16384 is set on the owner before the notice names the
                    // new school.
                    PacketBuilder.readPlayerUpdate(inPacket, owner);
                    owner.lastValue = PacketBuilder.readFlag(inPacket, true);
                    setPlayerBit(owner, 16384, true);
                    MenuScreen.createHelpWindow(GameUtils.fillPlaceholder("Phái mới: /cff0000%U/p\nNhân vật tự động tẩy điểm và xóa kĩ năng \nHãy chú ý /c00ff00phân phối lại điểm thuộc tính và học lại kĩ năng mới /p!", GameTables.getBuildingPriceName(owner.getLevelValue())));
                    break;
                }
                case 21: {
                    // The three ints and the byte are read in reply order, and refreshDerived runs
                    // only after all four setters.
                    int exp = inPacket.readInt();
                    int gold = inPacket.readInt();
                    int power = inPacket.readInt();
                    byte dailyReward = inPacket.readByte();
                    String message = inPacket.readString();
                    owner.setAttrA(exp);
                    owner.setAttrB(gold);
                    owner.setAttrC(power);
                    owner.setAttrD(dailyReward);
                    owner.refreshDerived();
                    MenuScreen.createHelpWindow(message);
                    break;
                }
                case 22: {
                    short titleId = inPacket.readShort();
                    String notice = inPacket.readString();
                    owner.titleId = titleId;
                    MenuScreen.createHelpWindow(notice);
                    break;
                }
                case 25:
                case 26: {
                    String notice = inPacket.readString();
                    MenuScreen.createHelpWindow(notice);
                    break;
                }
                case 23: {
                    int seerScore = inPacket.readInt();
                    String message = inPacket.readString();
                    owner.rankScore = seerScore;
                    MenuScreen.createHelpWindow(message);
                    break;
                }
                case 24: {
                    // The int is read and dropped so that the string that follows can be reached.
                    inPacket.readInt();
                    String notice = inPacket.readString();
                    MenuScreen.createHelpWindow(notice);
                    break;
                }
                case 10:
                    owner.stateCode = inPacket.readByte();
                    break;
                case 11:
                    PacketBuilder.appendLevelUpText(inPacket, owner, resultText);
                    break;
                case 12:
                    PacketBuilder.appendPetText(inPacket, pet, resultText);
                    Card.decodeInto(card2, inPacket);
                    break;
                case 13: {
                    // Ratings are taken before readFields overwrites growth and comprehension,
                    // which lets the text show the change. For example, growth 47 halves to 23 and
                    // gives "★★" before the arrow.
                    String growthBefore = getStarRating(pet.growth);
                    String comprehensionBefore = getStarRating(pet.comprehension);
                    Card.decodeInto(card2, inPacket);
                    Pet.readFields(inPacket, pet);
                    String growthAfter = getStarRating(pet.growth);
                    String comprehensionAfter = getStarRating(pet.comprehension);
                    int stonesLeft = inventory.countOf(40004);
                    String rating = GameUtils.fillPlaceholder("Đá Tẩy Tủy còn lại %U", stonesLeft + "") + "\n";
                    rating = rating + GameUtils.fillPlaceholder("Trưởng thành:  %U", growthBefore + " --> " + growthAfter) + "\n";
                    rating = rating + GameUtils.fillPlaceholder("Lĩnh ngộ:  %U", comprehensionBefore + " --> " + comprehensionAfter) + "\n";

                    // Offer to keep using the stone while any are left
                    if (card.code == 40004) {
                        Pet targetPet = pet;
                        Card targetCard = card2;
                        Inventory ownerInventory;
                        if (owner != null && targetPet != null && targetCard != null && (ownerInventory = owner.inventory) != null) {
                            // The inventory is refreshed before the stones are counted. The continue
                            // option is offered only while the count is above zero.
                            ownerInventory.refresh();
                            // The first menu entry is always present, and the continue entry is
                            // added only when the refreshed count is above zero.
                            int remaining = ownerInventory.countOf(40004);
                            Vector menuList = new Vector();
                            menuList.addElement(TextTable.getText(4));
                            if (remaining > 0) {
                                menuList.addElement("Tiếp tục dùng Đá Tẩy Tủy ");
                            }

                            // Screens matched by (35, 3) are closed first. An existing screen
                            // found by (15, 48) is reused; otherwise a new action window with mode
                            // 48 is created, in both cases carrying the pet and the target card as
                            // its payload.
                            MenuScreen.removeScreens(35, 3);
                            MenuScreen screen;
                            if ((screen = MenuScreen.findScreenByMode(15, 48)) == null) {
                                MenuScreen.createActionWindow(rating, MathUtil.joinEntries(menuList), new Object[]{targetPet, targetCard}, ActionDispatcher.getInstance(), (byte) 48, null);
                            } else {
                                MenuScreen.openActionDialog(screen, rating, MathUtil.joinEntries(menuList), new Object[]{targetPet, targetCard});
                            }
                        }
                    }
                    break;
                }
                case 14:
                    if (pet != null) {
                        // The reply carries a remaining duration, and adding the current time
                        // turns it into an absolute expiry; a value of 3600000 means one hour from
                        // now. When pet is null the long is not read.
                        pet.expireTime = inPacket.readLong() + System.currentTimeMillis();
                        MenuScreen.createHelpWindow("Tuổi thọ trân thú đã hồi phục!");
                    }
                    break;
                case 15:
                    // Case 15 passes the static player, not owner, with -1 and false, and the
                    // result feeds the saving suffix in the repair window.
                    savedCost = Inventory.calcRepairSaving(player, (short) -1, false);
                    break;
                case 16:
                    introduceName = inPacket.readString();
                    break;
                case 19:
                    handleUseResult(owner, pet, inPacket, inventory, card3, card, card2);
                    break;
                default:
                    break;
            }
        }
        // Effects come from card3. When its second effect is 106 with a positive value, the first
        // effect is stored on the owner unless its id is 120 or 167, and option 2 is enabled;
        // otherwise both effects go through applyPercentEffect.
        if (card3.effect2Id == 106 && card3.effect2Value > 0) {
            if (card3.effect1Id != 120 && card3.effect1Id != 167) {
                owner.lastEffectId = card3.effect1Id;
                owner.lastEffectValue = card3.effect1Value;
            }
            MenuScreen.enableOption2();
        } else {
            GameTables.applyPercentEffect(owner, card3.effect1Id, card3.effect1Value);
            GameTables.applyPercentEffect(owner, card3.effect2Id, card3.effect2Value);
        }

        // The window follows the same first-match order as the action choice, and any kind not
        // listed gets card3's effect description.
        if (flag) {
            if (card.isCritItem()) {
                MenuScreen.showResultMessage("Trứng trân thú", resultText.toString());
            } else if (card.isSlotThreeSix()) {
                String chestText;
                // A blank result means the chest gave nothing, so a fixed message takes its place.
                if (MathUtil.isBlank(chestText = resultText.toString())) {
                    chestText = "Xúi quẩy, trong rương không có gì!/f01";
                }
                MenuScreen.showResultMessage("Mở rương nhận được ", chestText);
            } else if (card.isTypeB()) {
                // The saving suffix appears only when savedCost is above zero; otherwise the
                // sentence ends with "。".
                MenuScreen.showResultMessage("Sửa trang bị",
                        GameUtils.fillPlaceholder("Mọi trang bị trên người sửa thành công %U", savedCost > 0 ? GameUtils.fillPlaceholder(", tiết kiệm %U", savedCost + "" + TextUnits.getUnitName(13)) : "。")
                );
                MenuScreen.enableOption2();
            } else if (card.isTypeA()) {
                MenuScreen.showResultMessage("Dùng thành công", "Quốc gia của mi, Chỉ Lệnh Thư +1. Độ Cống Hiến cá nhân +100");
            } else if (card.isSlotTwoOnly()) {
                MenuScreen.showResultMessage("Dùng thành công", GameUtils.fillPlaceholder("Nhận danh hiệu /c00FF00%U/p", introduceName));
            } else {
                MenuScreen.createNamedWindow("Dùng thành công", card3.describeEffects(), true);
            }
        }
        // Runs on every path that reaches the end, whether or not flag asked for a result window.
        MenuScreen.enableOption4();
        return true;
    }

    /**
     * Halves the value by integer division, then maps bands of five to stars, each band adding
     * half a star. For example, 19 becomes 9 and gives "☆"; 47 becomes 23 and gives "★★"; 100
     * becomes 50 and gives "★★★★★". A negative value falls in the first band.
     */
    public static String getStarRating(int value) {
        String stars = "";
        if ((value /= 2) < 10) {
            stars = "☆";
        } else if (value >= 10 && value < 15) {
            stars = "★";
        } else if (value >= 15 && value < 20) {
            stars = "★☆";
        } else if (value >= 20 && value < 25) {
            stars = "★★";
        } else if (value >= 25 && value < 30) {
            stars = "★★☆";
        } else if (value >= 30 && value < 35) {
            stars = "★★★";
        } else if (value >= 35 && value < 40) {
            stars = "★★★☆ ";
        } else if (value >= 40 && value < 45) {
            stars = "★★★★ ";
        } else if (value >= 45 && value < 50) {
            stars = "★★★★☆";
        } else if (value >= 50) {
            stars = "★★★★★";
        }
        return stars;
    }

    /**
     * Acts only when title equals the continue entry exactly and at least one stone with code
     * 40004 remains; the card argument becomes the target card for the next use.
     */
    public static void continueUsingItem(Pet pet, Card card, String title) {
        if (pet == null || card == null) {
            return;
        }
        Player2 owner = player;
        Inventory inventory;
        if ((inventory = owner.inventory) == null) {
            return;
        }
        int remain = inventory.countOf(40004);

        // The comparison includes the trailing space of the label added when the action window is
        // built, so a trimmed title does nothing.
        if (title.equals("Tiếp tục dùng Đá Tẩy Tủy ") && remain > 0) {
            Vector list;
            // The item used is the first stone found in the full inventory list.
            Card cardToUse = null;
            list = inventory.listAll();
            // The loop stops at the first matching entry, so the stone used is the earliest one in
            // listAll's order.
            for (int i = 0; i < list.size() && cardToUse == null; i++) {
                Card entry = (Card) list.elementAt(i);
                if (entry != null && entry.code == 40004) {
                    cardToUse = entry;
                }
            }
            MenuScreen screen;
            // If no stone was found, cardToUse stays null, useItem returns false and the pet
            // dialog is not refreshed. On success, the screen found by getBySack(52) gets its pet
            // details redrawn.
            if (useItem(player, cardToUse, true, card, pet) && (screen = MenuScreen.getBySack(52)) != null) {
                PetDialog.refreshPetDetails(screen, pet, true, true, false);
            }
        }
    }
}
