package game3;
import java.util.Vector;

import javax.microedition.lcdui.Form;

public final class ActionDispatcher2 {

    public static int[] slots;
    public static boolean busy;
    public static Animation currentAnimation;
    public static String message;
    public static String currentMapName;
    public static Player4 player;

    public static boolean useItem(Player4 player, Item3 item, boolean showResult, Item3 descriptionFormatter, Pet pet) {
        if (player == null) {
            return false;
        }
        // True when the item carries a positive value for any of effects 49 to 52; such items skip
        // the connection-ready check below.
        boolean hasStatEffect;
        if (item == null) {
            hasStatEffect = false;
        } else {
            int effect50 = item.sumEffectFor(50);
            int effect49 = item.sumEffectFor(49);
            int effect52 = item.sumEffectFor(52);
            int effect51 = item.sumEffectFor(51);
            hasStatEffect = !(effect50 <= 0 && effect49 <= 0 && effect52 <= 0 && effect51 <= 0);
        }
        // Every other item needs ConnectCheck.checkReady, because its use goes out to the server.
        if (!hasStatEffect && !ConnectCheck.checkReady()) {
            return false;
        }
        Inventory inventory;
        if ((inventory = player.inventory) == null) {
            return false;
        }
        if (item == null) {
            return false;
        }
        if (item.shopRemoved()) {
            Screen.createErrorWindow("Không thể dùng vật phẩm trong bày bán!");
            return false;
        }
        // The item's useType is the inventory slot it is read from and consumed from, so a stale
        // Item3 whose slot is now empty fails here.
        short slot = item.useType;
        Item3 stored;
        if ((stored = inventory.getBySlot(slot)) == null) {
            return false;
        }
        StringBuffer requirementText = new StringBuffer();
        // Requirements are checked against the stored copy, not the passed item, and the reasons
        // they fail are gathered in requirementText for the notice.
        if (!Item3.checkRequirements(player, stored, requirementText)) {
            Screen.showNotice(Constant.text(14), requirementText.toString(), false);
            return false;
        }
        StringBuffer resultText = new StringBuffer();
        if (!stored.inComp(1)) {
            Screen.showNotice(Constant.text(14), "Không thể sử dụng trong thế giới!", false);
            return false;
        }
        // Code 40016 bypasses the request-type table and the confirmation dialogs and goes through
        // useSlotItem instead.
        if (item.code == 40016) {
            return useSlotItem(false, slot);
        }
        if (GameData.isFactionChangeItem(item.code)) {
            // Dialog mode 3 returns 10 on acceptance; any other answer cancels the faction change
            // before the typed confirmation is asked for.
            if (Screen.createDialog(Constant.text(15),
                    ScreenUtil.fillPlaceholder("Mi sắp chuyển phái thành: %U\nCảnh báo: \n1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n2. Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n 3. Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.",
                    ColorText.colorize(item.name, 16711680)), 3) != 10) {
                return false;
            }
            // The player has to type "ok" to confirm the faction change
            boolean confirmed;
            if (!ConnectCheck.checkReady()) {
                confirmed = false;
            } else {
                ActionForm form = ActionForm.createSingleFieldForm(60, Constant.text(15), "Hãy nhập ok xác nhận: ", "", 6, 0);
                ((Form) form).append(" Cảnh báo: \n1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n2.Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n 3.Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.");
                Packet reply = ActionForm.awaitDraft(form);
                // Confirmation counts only when a reply arrives and its trimmed, lower-cased text
                // is exactly "ok", so "OK " passes but "okay" does not.
                confirmed = reply != null && reply.readString().trim().toLowerCase().equals("ok");
            }
            if (!confirmed) {
                Screen.createErrorWindow("Nhập không đúng.");
                return false;
            }
        }
        // Request type sent to the server for this kind of item
        int requestType = 0;
        if (GameData.isFactionChangeItem(item.code)) {
            requestType = 18;
        } else if (item.hasEffect109()) {
            requestType = 1;
        } else if (item.hasEffect100To102()) {
            requestType = 4;
        } else if (item.isCode40002()) {
            requestType = 8;
        } else if (item.effect1Type == 99) {
            requestType = 10;
        } else if (item.isCode40020()) {
            requestType = 19;
        } else if (item.isCode40005()) {
            requestType = 14;
        } else if (item.isCode40004()) {
            requestType = 13;
        } else if (item.hasEffect118()) {
            requestType = 12;
        } else if (item.effect1Type == 119) {
            requestType = 11;
        } else if (item.isCode40008()) {
            requestType = 15;
        } else if (item.hasEffect112()) {
            requestType = 16;
        } else if (item.isCode42000()) {
            requestType = 21;
        } else if (item.isCode42001()) {
            requestType = 22;
        } else if (item.isCode42002()) {
            requestType = 23;
        } else if (item.isCode42003()) {
            requestType = 24;
        } else if (item.isCode42004()) {
            requestType = 25;
        } else if (item.isCode42005()) {
            requestType = 26;
        } else if (GameState.mode == 53 || GameState.mode == 51 || GameState.mode == 62 || GameState.isModeLocked() || item.isTimed() || item.requiresVip() || GameState.isRestricted()) {
            requestType = 20;
        }

        // -1 means no target item. In that case special items fall back to the equipped item in
        // slot 1 and the selected pet.
        short targetSlot = -1;
        if (descriptionFormatter != null) {
            targetSlot = descriptionFormatter.useType;
        }

        if (item.isSpecialItem() && targetSlot == -1) {
            descriptionFormatter = player.inventory.getEquipped(1);
            pet = (Pet) player.getSelectedPet();
            if (descriptionFormatter == null || pet == null) {
                Screen.createErrorWindow("Mi chưa chọn trân thú xuất chiến!");
                return false;
            }
            targetSlot = descriptionFormatter.useType;
        }

        // A pet above level 1 gets a warning that this item resets it to level 1; answer 20
        // cancels.
        if (pet != null && pet.getLevel() > 1 && item.isCode40004() && Screen.createDialog("Thông báo đạo cụ ",
                ScreenUtil.fillPlaceholder("Cấp trân thú là %U, đạo cụ này sẽ khiến /cff0000trân thú biến thành cấp 1 /p, mi đồng ý dùng đạo cụ này không?",
                new StringBuffer().append(pet.getLevel()).append("").toString()), 3) == 20) {
            return false;
        }

        if (item.isCode42000() && Screen.createDialog("Thông báo đạo cụ ", "Bạn có chắc chắn bạn muốn thay đổi giới tính?", 3) == 20) {
            return false;
        }

        // Items other than codes 42000 to 42005 go straight on. Those six go on only if the extra
        // confirmation is not answered with 20. Code 42000 is therefore asked twice.
        if (!item.isCode42000() && !item.isCode42001() && !item.isCode42002() && !item.isCode42003() && !item.isCode42004() && !item.isCode42005()
                || Screen.createDialog("Thông báo đạo cụ ", ScreenUtil.fillPlaceholder("Bạn có chắc chắn bạn muốn sử dụng %U làm gì?", ColorText.colorize(item.name, 16777215)), 3) != 20) {
            int repairSaving = 0;
            String titleName = "";
            Packet request = Protocol.buildUseRequest((byte) requestType, (byte) 3, item, targetSlot);
            // Type 0 is sent without waiting and the slot is consumed at once. If consume does not
            // report 1, the method returns false even though the request has already gone out.
            if (requestType == 0) {
                Protocol.send(request);
                if (inventory.consume(slot, 1) != 1) {
                    return false;
                }
            } else {
                if (!Protocol.sendAndWait(request)) {
                    return false;
                }

                Packet response;
                if ((response = Protocol.receive()) == null) {
                    return false;
                }

                // The item is consumed only after a response has arrived, so a lost reply leaves
                // the inventory unchanged.
                if (inventory.consume(slot, 1) != 1) {
                    return false;
                }

                byte resultType;
                // The fields of each result type are read in a fixed order; reading a field out of
                // order or skipping one shifts everything read after it.
                switch (resultType = response.readByte()) {
                    case 1:
                    case 4: {
                        byte count;
                        // A non-zero count means the server also took count items from another
                        // slot; the int read after that slot is discarded.
                        if ((count = response.readByte()) != 0) {
                            short consumedSlot = response.readShort();
                            response.readInt();
                            inventory.consume(consumedSlot, (int) count);
                        }
                        Protocol.buildStatusText(response, 2);
                        resultText.append(response.getText());
                        // Only result type 1 triggers useUniqueItem; type 4 shares the parsing but
                        // not that call.
                        if (resultType == 1) {
                            useUniqueItem(player);
                        }
                        break;
                    }
                    case 10:
                        player.statusFlag = response.readByte();
                        break;
                    case 11:
                        Protocol.applyPlayerResult(response, player, resultText);
                        break;
                    case 12:
                        Protocol.applyPetResult(response, pet, resultText);
                        Item3.decodeFull(descriptionFormatter, response);
                        break;
                    case 13: {
                        // The star ratings are taken before and after decoding so the summary can
                        // show the change, for example growth 24 gives level 12, "★", and 31 gives
                        // level 15, "★☆". This case dereferences pet without a null check.
                        String oldGrowth = starRating(pet.growth);
                        String oldAptitude = starRating(pet.aptitude);
                        Item3.decodeFull(descriptionFormatter, response);
                        Pet.readFrom(response, pet);
                        String newGrowth = starRating(pet.growth);
                        String newAptitude = starRating(pet.aptitude);
                        int stoneCount = inventory.countByCode(40004);
                        String stoneLine = new StringBuffer().append(ScreenUtil.fillPlaceholder("Đá Tẩy Tủy còn lại %U", new StringBuffer().append(stoneCount).append("").toString())).append("\n").toString();
                        String growthLine = new StringBuffer().append(stoneLine).append(ScreenUtil.fillPlaceholder("Trưởng thành:  %U", new StringBuffer().append(oldGrowth).append(" --> ").append(newGrowth).toString())).append("\n").toString();
                        String summary = new StringBuffer().append(growthLine).append(ScreenUtil.fillPlaceholder("Lĩnh ngộ:  %U", new StringBuffer().append(oldAptitude).append(" --> ").append(newAptitude).toString())).append("\n").toString();
                        if (item.code == 40004) {
                            Inventory playerInventory;
                            if (player != null && pet != null && descriptionFormatter != null && (playerInventory = player.inventory) != null) {
                                playerInventory.refresh();
                                int remaining = playerInventory.countByCode(40004);
                                Vector options = new Vector<>();
                                options.addElement(Constant.text(4));
                                // The continue option is offered only while at least one stone
                                // (code 40004) remains after the refresh.
                                if (remaining > 0) {
                                    options.addElement("Tiếp tục dùng Đá Tẩy Tủy ");
                                }
                                // An open result dialog of kind 48 is refreshed in place and break
                                // skips creating a new one. Otherwise a new dialog is opened with
                                // the pet and its target item as context.
                                Screen.closeDialog(35, 3);
                                Screen dialog;
                                if ((dialog = Screen.findDialog(15, 48)) != null) {
                                    Screen.updateDialog(dialog, summary, MathUtil.toStringArray(options), new Object[]{pet, descriptionFormatter});
                                    break;
                                }
                                Screen.openDialog(summary, MathUtil.toStringArray(options), new Object[]{pet, descriptionFormatter}, DialogCallbacks.current(), (byte) 48, null);
                            }
                        }
                        break;
                    }
                    case 14:
                        if (pet != null) {
                            // The server sends the remaining lifetime, which is turned into an
                            // absolute expiry in local clock milliseconds.
                            pet.expireTime = response.readLong() + System.currentTimeMillis();
                            Screen.createErrorWindow("Tuổi thọ trân thú đã hồi phục!");
                        }
                        break;
                    case 15:
                        // Repair uses the static player, not the player parameter; the value it
                        // returns is shown as the amount saved.
                        repairSaving = Inventory.repairAll(ActionDispatcher2.player, (short) -1, false);
                        break;
                    case 16:
                        titleName = response.readString();
                        break;
                    case 18:
                        Protocol.readRoom(response, player);
                        player.skillSet = Protocol.readPlayerList(response, true);
                        updatePlayer(player, 16384, true);
                        Screen.createErrorWindow(ScreenUtil.fillPlaceholder("Phái mới: /cff0000%U/p\nNhân vật tự động tẩy điểm và xóa kĩ năng \nHãy chú ý /c00ff00phân phối lại điểm thuộc tính và học lại kĩ năng mới /p!", GameData.factionName(player.getRank())));
                        break;
                    case 19:
                        offerSkillReplace(player, pet, response, inventory, stored, item, descriptionFormatter);
                        break;
                    case 21: {
                        int mapId = response.readInt();
                        int posX = response.readInt();
                        int posY = response.readInt();
                        byte direction = response.readByte();
                        String text = response.readString();
                        player.setMapId(mapId);
                        player.setPosX(posX);
                        player.setPosY(posY);
                        player.setDirection(direction);
                        player.applyChanges();
                        Screen.createErrorWindow(text);
                        break;
                    }
                    case 22: {
                        short titleId = response.readShort();
                        String text = response.readString();
                        player.titleId = titleId;
                        Screen.createErrorWindow(text);
                        break;
                    }
                    case 23: {
                        int titleCount = response.readInt();
                        String text = response.readString();
                        player.titleCount = titleCount;
                        Screen.createErrorWindow(text);
                        break;
                    }
                    case 24:
                        response.readInt();
                        Screen.createErrorWindow(response.readString());
                        break;
                    case 25:
                        Screen.createErrorWindow(response.readString());
                        break;
                    case 26:
                        Screen.createErrorWindow(response.readString());
                        break;
                    default:
                        break;
                }
            }

            // Items whose second effect is 106 with a positive value queue their first effect as
            // the next command (except types 120 and 167) instead of applying both effects at
            // once.
            if (stored.effect2Type == 106 && stored.effect2Value > 0) {
                if (stored.effect1Type != 120 && stored.effect1Type != 167) {
                    player.nextCmd = stored.effect1Type;
                    player.nextArg = stored.effect1Value;
                }
                Screen.showDialog();
            } else {
                GameData.applyEffect(player, stored.effect1Type, stored.effect1Value);
                GameData.applyEffect(player, stored.effect2Type, stored.effect2Value);
            }

            if (showResult) {
                if (item.hasEffect109()) {
                    Screen.createConfirmWindow("Trứng trân thú", resultText.toString());
                } else if (item.hasEffect100To102()) {
                    String chestText;
                    // An empty chest result is replaced with a fixed "nothing inside" message.
                    if (MathUtil.isEmpty(chestText = resultText.toString())) {
                        chestText = "Xúi quẩy, trong rương không có gì!/f01";
                    }
                    Screen.createConfirmWindow("Mở rương nhận được ", chestText);
                } else if (item.isCode40008()) {
                    // The saving clause is added only when repairSaving is positive; otherwise the
                    // sentence ends with "。".
                    Screen.createConfirmWindow("Sửa trang bị", ScreenUtil.fillPlaceholder("Mọi trang bị trên người sửa thành công %U", repairSaving > 0 ? ScreenUtil.fillPlaceholder(", tiết kiệm %U", new StringBuffer().append(repairSaving).append(MapObject.getCurrencyName(13)).toString()) : "。"));
                    Screen.showDialog();
                } else if (item.isCode40002()) {
                    Screen.createConfirmWindow("Dùng thành công", "Quốc gia của mi, Chỉ Lệnh Thư +1. Độ Cống Hiến cá nhân +100");
                } else if (item.hasEffect112()) {
                    Screen.createConfirmWindow("Dùng thành công", ScreenUtil.fillPlaceholder("Nhận danh hiệu /c00FF00%U/p", titleName));
                } else {
                    Screen.showNotice("Dùng thành công", stored.getEffectText(), true);
                }
            }

            Screen.repaint();
            return true;
        }
        return false;
    }

    /**
     * Rating uses half the value: below 10 gives one hollow star, and each further 5 adds a half
     * step, up to five full stars at 50 or more. Ratings from 35 to 44 carry a trailing space.
     */
    public static String starRating(int value) {
        String stars = "";
        int level = value / 2;
        if (level < 10) {
            stars = "☆";
        } else if (level >= 10 && level < 15) {
            stars = "★";
        } else if (level >= 15 && level < 20) {
            stars = "★☆";
        } else if (level >= 20 && level < 25) {
            stars = "★★";
        } else if (level >= 25 && level < 30) {
            stars = "★★☆";
        } else if (level >= 30 && level < 35) {
            stars = "★★★";
        } else if (level >= 35 && level < 40) {
            stars = "★★★☆ ";
        } else if (level >= 40 && level < 45) {
            stars = "★★★★ ";
        } else if (level < 45 || level >= 50) {
            if (level >= 50) {
                stars = "★★★★★";
            }
        } else {
            stars = "★★★★☆";
        }

        return stars;
    }

    /**
     * Callback from the dialog that opens after a stone is used. Choosing the continue option uses
     * the first item in the list again on the same pet and target item, then refreshes panel 52 if
     * it is open.
     */
    public static void onUseConfirmed(Pet pet, Item3 item, String option) {
        if (pet != null && item != null) {
            Inventory inventory;
            if ((inventory = player.inventory) == null) {
                return;
            }

            int stoneCount = inventory.countByCode(40004);
            // option must not be null. The string must match the option text added in useItem
            // exactly, including its trailing space.
            if (option.equals("Tiếp tục dùng Đá Tẩy Tủy ") && stoneCount > 0) {
                // The first listed item is assumed to be a stone; this is not checked against code
                // 40004 here.
                Item3 stone = (Item3) inventory.listItems().elementAt(0);
                Screen screen;
                if (useItem(player, stone, true, item, pet) && (screen = Screen.findScreen(52)) != null) {
                    PetPanel.refresh(screen, pet, true, true, false);
                }
            }
        }
    }
}
