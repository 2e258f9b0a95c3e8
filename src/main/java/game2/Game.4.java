/*
 * Uses an inventory item on the client and handles the server's reply. useItem checks the item
 * against the player's inventory and asks for confirmation where the item type needs it. It then
 * maps the item to an action code and sends a use request; for nonzero codes it waits for one
 * response whose first byte decides how the rest is read into the player, pet or inventory. It
 * then applies the stored item's effect pair and may show a result dialog. growthStars turns a pet
 * growth or insight value into stars for the wash summary, and handlePetWashChoice answers that
 * summary's button by calling useItem again.
 */
package game2;
import java.util.Vector;

import lib.Form;

public final class Game {
	public static int[] intTable;
	public static Controller controller;
	public static String message;
	public static String title;
	/**
	 * Shared player, read by handlePetWashChoice and by the repair branch of useItem instead of
	 * the player argument.
	 */
	public static Player2 player;

	/**
	 * Returns false at the first failed check, send or read, and true once the request went out
	 * and the local count dropped by one. item2 is an optional target item and pet its pet; both
	 * may be replaced below for pet items that have no target.
	 */
	public static boolean useItem(final Player2 player, Item3 item, boolean showResult, Item3 item2, Pet pet) {
		if (player == null) {
			return false;
		}
		// countItem is 1 only when the item has a positive value for one of four effect ids. Such
		// items skip the Access.isActive() check; all others, and a null item, need it.
		final int countItem = ((item == null) ? 0 : ((item.getEffectValue(50) > 0 || item.getEffectValue(49) > 0 || item.getEffectValue(52) > 0 || item.getEffectValue(51) > 0) ? 1 : 0));
		if (countItem == 0 && !Access.isActive()) {
			return false;
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return false;
		}
		if (item == null) {
			return false;
		}
		if (item.isOnSale()) {
			Dialog2.showMessage("Không thể dùng vật phẩm trong bày bán!");
			return false;
		}
		// The item is looked up again by uid. stored is the inventory's copy and drives the checks
		// and effects, while item is still used for the type tests.
		final short uid = item.uid;
		final Item3 stored;
		if ((stored = inventory.findByUid(uid)) == null) {
			return false;
		}
		final StringBuffer sb = new StringBuffer();
		// On refusal canUse writes its reason into sb, which becomes the alert text.
		if (!Item3.canUse(player, stored, sb)) {
			Dialog2.showAlert(Strings.get(14), sb.toString(), false);
			return false;
		}
		final StringBuffer resultText = new StringBuffer();
		if (!stored.isUsableIn(1)) {
			Dialog2.showAlert(Strings.get(14), "Không thể sử dụng trong thế giới!", false);
			return false;
		}
		// Type 40016 is handed to useSpecialItem with its uid, so no action code, count update or
		// effect below applies to it.
		if (item.typeId == 40016) {
			return useSpecialItem(false, uid);
		}
		if (Rules.isSchoolChangeItem(item.typeId)) {
			// Confirm must return 10 to go on. A second step then asks the user to type ok; trim
			// and toLowerCase make " OK " pass. When Access is inactive, confirmed stays false, so
			// the school change always stops with the error message.
			if (Dialog2.confirm(Strings.get(15),
					Formatter.format("Mi sắp chuyển phái thành: %U\nCảnh báo: \n"
							+ "1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n"
							+ "2. Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n"
							+ " 3. Túi, kho và các vật phẩm trang bị sẽ không có thay đổi.",
						ColorText.color(item.name, 0xFF0000)),
					3) != 10)
				return false;
			boolean confirmed;
			if (!Access.isActive()) {
				confirmed = false;
			} else {
				final InputDialog input;
				((Form)(input = InputDialog.create(60, Strings.get(15), "Hãy nhập ok xác nhận: ",
					"", 6, 0))
					).append(" "
							+ "Cảnh báo: \n"
							+ "1.Sau khi chuyển phái nhân vật sẽ tự động tẩy điểm, tự động tẩy điểm không mất tiền.\n"
							+ "2.Sau khi chuyển phái sẽ hủy mọi kĩ năng nhân vật, mọi điểm sp kĩ năng sẽ được trả lại, "
							+ "nhưng tiền tiêu hao để học kĩ năng bao gồm Vàng, Kim Diệp, Đồng sẽ không được trả lại.\n"
							+ " 3.Túi, kho và các vật phẩm trang bị sẽ không có thay đổi."
				);
				final Packet answer;
				String lowerCase;

				// A null packet from the input dialog counts as not confirmed.
				if ((answer = InputDialog.waitForInput(input)) == null) {
					confirmed = false;
				} else if (!(lowerCase = answer.readString()).trim().toLowerCase().equals("ok")) {
					confirmed = false;
				} else {
					confirmed = true;
				}
			}
			if (!confirmed) {
				Dialog2.showMessage("Nhập không đúng.");
				return false;
			}
		}
		// action code sent to the server for this kind of item
		byte action = 0;
		// The first matching test wins, so order decides the code for an item that fits several
		// tests. Code 20 is the fallback for some scenes and for scene or task items. Anything
		// else keeps 0, which is sent without waiting for a reply.
		if (Rules.isSchoolChangeItem(item.typeId)) {
			action = 18;
		} else if (item.isPetEgg()) {
			action = 1;
		} else if (item.isTreasureBox()) {
			action = 4;
		} else if (item.isCommandLetter()) {
			action = 8;
		} else if (item.effectType == 99) {
			action = 10;
		} else if (item.isCompoundItem()) {
			action = 19;
		} else if (item.isPointReset()) {
			action = 14;
		} else if (item.isPetWash()) {
			action = 13;
		} else if (item.isSchoolConvert()) {
			action = 12;
		} else if (item.effectType == 119) {
			action = 11;
		} else if (item.isRepairItem()) {
			action = 15;
		} else if (item.isTitleItem()) {
			action = 16;
		} else if (item.isGenderChange()) {
			action = 21;
		} else if (item.isLookItem()) {
			action = 22;
		} else if (item.isBadgeItem()) {
			action = 23;
		} else if (item.isNoticeItem()) {
			action = 24;
		} else if (item.isInfoItem()) {
			action = 25;
		} else if (item.isMessageItem()) {
			action = 26;
		} else if ((Scene.current == 53) || (Scene.current == 51) || (Scene.current == 62)
				|| Scene.isWorkshop() || item.isSceneItem() || item.isTaskItem()
				|| Scene.isServiceScreen())
			action = 20;
		short targetUid = -1;
		if (item2 != null) {
			targetUid = item2.uid;
		}
		// A pet item with no target uses the item in inventory slot 1 and the active pet, and both
		// must exist.
		if (item.isPetItem() && targetUid == -1) {
			if ((item2 = player.inventory.getSlotItem(1)) == null || (pet = (Pet)player.getActivePet()) == null) {
				Dialog2.showMessage("Mi chưa chọn trân thú xuất chiến!");
				return false;
			}
			targetUid = item2.uid;
		}
		// Washing a pet above level 1 asks first, and the answer 20 cancels.
		if (pet != null && pet.getLevel() > 1 && item.isPetWash()) {
			if (Dialog2.confirm("Thông báo đạo cụ ", Formatter.format("Cấp trân thú là %U, đạo cụ này sẽ khiến /cff0000trân thú biến thành cấp 1 /p, mi đồng ý dùng đạo cụ này không?", pet.getLevel()
                    + ""), 3) == 20) {
				return false;
			}
		}
		// A gender-change item that passes this prompt also meets the else-if, so it gets a
		// second, generic question.
		if (item.isGenderChange() && Dialog2.confirm("Thông báo đạo cụ ",
				"Bạn có chắc chắn bạn muốn thay đổi giới tính?", 3) == 20)
			return false;
		else if (item.isGenderChange() || item.isLookItem() || item.isBadgeItem() || item.isNoticeItem() || item.isInfoItem() || item.isMessageItem()) {
			if (Dialog2.confirm("Thông báo đạo cụ ",
					Formatter.format("Bạn có chắc chắn bạn muốn sử dụng %U làm gì?",
							ColorText.color(item.name, 0xFFFFFF)), 3) == 20)
				return false;
		}
		int tayPetLoop = 0;
		String respsTitle = "";
		final Packet request = Network.createUseItem((byte) action, (byte) 3, item, targetUid);
		// For action 0 the packet is only sent and the count is lowered at once. Otherwise
		// sendRequest and one receive must both succeed before the count is lowered, so a failed
		// exchange leaves the inventory untouched.
		if (action == 0) {
			Network.send(request);
			if (inventory.updateCount(uid, 1) != 1) {
				return false;
			}
		} else {
			if (!Network.sendRequest(request)) {
				return false;
			}
			Packet response;
			if ((response = Network.receive()) == null) {
				return false;
			}
			if (inventory.updateCount(uid, 1) != 1) {
				return false;
			}
			// The response's first byte replaces the local action, so the server's code picks the
			// branch, and unknown codes change nothing here.
			switch (action = response.readByte()) {
			case 1:
			case 4: {
				byte count;
				// A nonzero count byte is followed by an item id and an int that is skipped, and
				// that id's count is changed by count. Code 1 (egg) also calls useSingleItemOfType
				// after the item list and text are read.
				if ((count = response.readByte()) != 0) {
					short itemId = response.readShort();
					response.readInt();
					inventory.updateCount(itemId, (int) count);
				}
				Network.readItems(response, 2);
				resultText.append(response.readText());
				if (action == 1) {
					useSingleItemOfType(player);
				}
				break;
			}
			case 10:
				player.sealLevel = response.readByte();
				break;
			case 11:
				Network.readPlayerResult(response, player, resultText);
				break;
			case 12:
				Network.readPetResult(response, pet, resultText);
				Item3.readUpdate(item2, response);
				break;
			case 13: {
				// Stars are taken before readWashResult overwrites the pet, so the summary can
				// show old --> new.
				final String oldGrowth = growthStars(pet.growth);
				final String oldInsight = growthStars(pet.insight);
				Item3.readUpdate(item2, response);
				Pet.readWashResult(response, pet);
				final String newGrowth = growthStars(pet.growth);
				final String newInsight = growthStars(pet.insight);
				int remaining = inventory.countOfType(40004);
				String text = Formatter.format("Đá Tẩy Tủy còn lại %U", remaining + "") + "\n";
				text = text + Formatter.format("Trưởng thành:  %U", oldGrowth + " --> " + newGrowth) + "\n";
				text = text + Formatter.format("Lĩnh ngộ:  %U", oldInsight + " --> " + newInsight) + "\n";
				// Only type 40004 refreshes the inventory and offers a continue button while
				// stones remain. An open dialog (15, 48) is updated instead, and break leaves the
				// switch so no second dialog is shown.
				if (item.typeId == 40004) {
					Inventory current;
					if (player != null && pet != null && item2 != null && (current = player.inventory) != null) {
						current.refresh();
						int left = current.countOfType(40004);
						final Vector vector;
						(vector = new Vector()).addElement(Strings.get(4));
						if (left > 0)
							vector.addElement("Tiếp tục dùng Đá Tẩy Tủy ");
						Dialog2.close(35, 3);
						Dialog2 dialogTayTuy;
						if ((dialogTayTuy = Dialog2.find(15, 48)) != null) {
							Dialog2.update(dialogTayTuy, text, Util.toArray(vector), new Object[] { pet, item2 });
							break;
						}
						Dialog2.show(text, Util.toArray(vector), new Object[] { pet, item2 }, SessionFactory.getDefault(), (byte) 48, null);
					}
				}
				break;
			}
			case 14:
				if (pet != null) {
					// The server sends remaining milliseconds, so receiving 3600000 sets lifeEnd
					// to one hour from now.
					pet.lifeEnd = response.readLong() + System.currentTimeMillis();
					Dialog2.showMessage("Tuổi thọ trân thú đã hồi phục!");
				}
				break;
			case 15:
				// The value returned by repairEquipment is kept for the repair result text, which
				// shows a saving when it is above 0.
				tayPetLoop = Inventory.repairEquipment(Game.player, (short) (-1), false);
				break;
			case 16:
				respsTitle = response.readString();
				break;
			case 18:
				Network.readSchoolChange(response, player);
				player.schoolData = Network.readSchoolData(response, true);
				updatePlayer(player, 0x4000, true);
				Dialog2.showMessage(Formatter.format(
						"Phái mới: /cff0000%U/p"
                          +"\nNhân vật tự động tẩy điểm và xóa kĩ năng \n"
                          +"Hãy chú ý /c00ff00phân phối lại điểm thuộc tính và học lại kĩ năng mới "
                                        +"/p!", Rules.schoolName(player.getSchool())));
				break;
			case 19:
				applyItemResult(player, pet, response, inventory, stored, item, item2);
				break;

			case 21:
				// Fields are read in a fixed order that must match the response layout.
				int hair = response.readInt();
				int face = response.readInt();
				int body = response.readInt();
				byte gender = response.readByte();
				String genderText = response.readString();
				player.setHair(hair);
				player.setFace(face);
				player.setBody(body);
				player.setGender(gender);
				player.rebuildAppearance();
				Dialog2.showMessage(genderText);
				break;
			case 22:
				short look = response.readShort();
				String lookText = response.readString();
				player.look = look;
				Dialog2.showMessage(lookText);
				break;
			case 23:
				int badge = response.readInt();
				String badgeText = response.readString();
				player.badge = badge;
				Dialog2.showMessage(badgeText);
				break;
			case 24:
				response.readInt();
				String noticeText = response.readString();
				Dialog2.showMessage(noticeText);
				break;
			case 25:
				String infoText = response.readString();
				Dialog2.showMessage(infoText);
				break;
			case 26:
				String messageText = response.readString();
				Dialog2.showMessage(messageText);
				break;

			default:
				break;
			}
		}
		// This runs after every successful path, action 0 included. When the second effect is 0x6a
		// with a positive value, the first effect becomes the player's buff unless its type is 120
		// or 167. Otherwise both effect pairs go through applyEffect.
		if (stored.effectType2 == 0x6a && stored.effectValue2 > 0) {
			if (stored.effectType != 120 && stored.effectType != 167) {
				player.buffType = stored.effectType;
				player.buffValue = stored.effectValue;
			}
			Dialog2.refreshStatus();
		} else {
			Rules.applyEffect(player, stored.effectType, stored.effectValue);
			Rules.applyEffect(player, stored.effectType2, stored.effectValue2);
		}
		// The dialog is chosen by the same kind of item tests in a fixed order; items that match
		// none show the stored item's description.
		if (showResult) {
			if (item.isPetEgg()) {
				Dialog2.showResult("Trứng trân thú", resultText.toString());
			} else if (item.isTreasureBox()) {
				String boxText = resultText.toString();
				if (Util.isEmpty(boxText)) {
					boxText = "Xúi quẩy, trong rương không có gì!/f01";
				}
				Dialog2.showResult("Mở rương nhận được ", boxText);
			} else if (item.isRepairItem()) {
				// With a saving of 50 the text gets ", tiết kiệm 50" plus the name of unit 13;
				// with 0 it ends in "。".
				Dialog2.showResult("Sửa trang bị", Formatter.format("Mọi trang bị trên người sửa thành công %U", ((tayPetLoop > 0) ? Formatter.format(", tiết kiệm %U", tayPetLoop
                        + Unit.getUnitName(13)) : "。") ) );
				Dialog2.refreshStatus();
			} else if (item.isCommandLetter()) {
				Dialog2.showResult("Dùng thành công", "Quốc gia của mi, Chỉ Lệnh Thư +1. Độ Cống Hiến cá nhân +100");
			} else if (item.isTitleItem()) {
				Dialog2.showResult("Dùng thành công", Formatter.format("Nhận danh hiệu /c00FF00%U/p", respsTitle));
			} else {
				Dialog2.showAlert("Dùng thành công", stored.getDescription(), true);
			}
		}
		Dialog2.refreshBag();
		return true;
	}
	/**
	 * Works on value / 2 in bands of 5, adding a ☆ halfway through a band and turning it into a ★
	 * at the next band. For example, 47 gives 23, which is "★★"; 31 gives 15, which is "★☆"; and
	 * anything below 20, negatives included, gives "☆". The 35 to 44 bands end with a space.
	 */
	public static String growthStars(final int value) {
		String s = "";
		if (value / 2 < 10) {
			s = "\u2606";
		} else if (value / 2 >= 10 && value / 2 < 15) {
			s = "\u2605";
		} else if (value / 2 >= 15 && value / 2 < 20) {
			s = "\u2605\u2606";
		} else if (value / 2 >= 20 && value / 2 < 25) {
			s = "\u2605\u2605";
		} else if (value / 2 >= 25 && value / 2 < 30) {
			s = "\u2605\u2605\u2606";
		} else if (value / 2 >= 30 && value / 2 < 35) {
			s = "\u2605\u2605\u2605";
		} else if (value / 2 >= 35 && value / 2 < 40) {
			s = "\u2605\u2605\u2605\u2606 ";
		} else if (value / 2 >= 40 && value / 2 < 45) {
			s = "\u2605\u2605\u2605\u2605 ";
		} else if (value / 2 >= 45 && value / 2 < 50) {
			s = "\u2605\u2605\u2605\u2605\u2606";
		} else if (value / 2 >= 50) {
			s = "\u2605\u2605\u2605\u2605\u2605";
		}
		return s;
	}
	/**
	 * choice must be non-null and equal the button text exactly, trailing space included. It acts
	 * only while at least one stone of type 40004 is left.
	 */
	public static void handlePetWashChoice(final Pet pet, final Item3 item, final String choice) {
		if (pet == null) {
			return;
		}
		if (item == null) {
			return;
		}
		final Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return;
		}
		final int remaining = inventory.countOfType(40004);
		if (choice.equals("Tiếp tục dùng Đá Tẩy Tủy ") && remaining > 0) {
			final Vector items;
			// Uses the first inventory entry of type 40004 as the item to use;
			// useItem still re-checks it by uid.
			Item3 first = null;
			items = inventory.getItems();
			// The loop stops at the first match. If there is none, first stays null and useItem
			// returns false.
			for (int i = 0; i < items.size() && first == null; i++) {
				final Item3 candidate = (Item3) items.elementAt(i);
				if (candidate != null && candidate.typeId == 40004) {
					first = candidate;
				}
			}
			final Dialog2 dialog;
			// The pet dialog with id 52 is refreshed only when useItem succeeded and that dialog
			// is open.
			if (useItem(player, first, true, item, pet) && (dialog = Dialog2.findById(52)) != null) {
				PetDialog.refresh(dialog, pet, true, true, false);
			}
		}
	}
}
