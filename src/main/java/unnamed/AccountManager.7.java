/*
 * Runs client-side equipment decomposition, fusion and point exchange. Each is a blocking round
 * trip: a request is sent through PacketBuilder.sendAndWait, then the reply from
 * PacketBuilder.getCurrentRequest is read field by field. Shared static state ties the steps
 * together: player supplies the inventory that results go into, decomposeItems holds the equipment
 * queued for decompose, and actionId picks the shop that list, fusion and exchange requests
 * target. Fusion runs readFusionOptions, then confirmFusion or startFusion, then fuseWith storing
 * recipe and material on the screen's PageNavigator, then performFusion reading them back and
 * passing the result to showFusionResult; receiveNewItem continues from a later choice.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class AccountManager {
	public static int[] itemIds;
	public static boolean isFusionMode;
	public static Animation animation;
	public static int checkPayment;
	public static int cardCount;
	public static String tempUrl;
	public static int tempVal;
	public static int selectedItemIndex;
	/**
	 * Shop identifier sent with list, fusion and exchange requests; the Rules range checks on it
	 * also decide which point type the exchange methods read and update.
	 */
	public static short actionId;
	public static int savedCategory;
	public static int savedMerchant;
	public static byte lastInputAmount;
	/**
	 * Equipment cards queued for decompose; it is cleared to null only after a successful request.
	 */
	public static Vector decomposeItems;
	/**
	 * Owner whose inventory receives all results; most methods return early when it or its
	 * inventory is null.
	 */
	public static Player2 player;
	public static Hashtable cache;
	private static int currentTab;
	public static long nextIdle;
	private static int lastType;
	private static int cardCode;
	public static int savedTab;

	/**
	 * Sends every queued card's code and category in one request. Only after the server replies
	 * does it remove those cards locally and charge half their summed base value through
	 * adjustResource. Returns false with a message, sending nothing, when the queue is empty or
	 * holds a null or non-equipment card.
	 */
	public static boolean decompose(MenuScreen screen) {
		if (player == null) {
			return false;
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return false;
		}
		Vector items;
		if ((items = decomposeItems) != null && !items.isEmpty()) {
			// The request layout is the count as one byte, followed by that many code/category
			// pairs.
			byte count = (byte) items.size();
			Packet request;
			(request = new Packet(11502)).writeByte(count);
			for (int i = 0; i < count; i++) {
				Card card;
				if ((card = (Card) items.elementAt(i)) == null) {
					MenuScreen.showMessage("Dữ liệu vật phẩm ô phân giải lỗi!");
					return false;
				}
				byte slotKind;
				// Only slot kinds 1 and 2 pass; validation happens while the request is built, so
				// one bad card aborts before anything is sent.
				if ((slotKind = card.getSlotKind()) != 1 && slotKind != 2) {
					MenuScreen.showMessage("Trong ô phân giải không thể có vật phẩm không phải trang bị!");
					return false;
				}
				request.writeInt(card.code);
				request.writeShort(card.category);
			}
			if (!PacketBuilder.sendAndWait(request)) {
				return false;
			}
			Packet response;
			if ((response = PacketBuilder.getCurrentRequest()) == null) {
				return false;
			}
			int total = 0;
			// Removal waits for the server's reply, so a failed send leaves the inventory
			// untouched; null entries are skipped and add nothing to the total.
			for (int i = 0; i < count; i++) {
				Card card;
				if ((card = (Card) items.elementAt(i)) != null) {
					inventory.removeCard(card.category);
					total += card.baseValue;
				}
			}
			decomposeItems = null;
			if (total > 0) {
				// Integer division rounds down: base values 3 and 4 give a total of 7 and a charge
				// of 3, while a total of 1 gives 0.
				int half = total / 2;
				player.adjustResource(13, -half);
			}
			PacketBuilder.showInfo(response);
			// The response's text, read here, is substituted into the success notice.
			MenuScreen.showNotice(Strings.show(15),
					Formatter.fillPlaceholder("Phân giải thành công, đã cho vào túi.\nNhận được các vật liệu: \n%U",
							response.readText()),
					6, true);
			if (screen != null) {
				screen.notifyHandler(150);
			}
			return true;
		}
		MenuScreen.showMessage("Hãy đặt trang bị cần phân giải vào ô phân giải!");
		return false;
	}

	/**
	 * Requests the fusion recipes for the current actionId and decodes them into MarketItems.
	 * Returns null when the request fails, no response is available, or the count byte is zero.
	 * Otherwise it returns a Vector, which holds fewer than count entries if decoding throws
	 * midway, because the exception is swallowed and the items already decoded are kept.
	 */
	public static Vector readFusionOptions() {
		if (!PacketBuilder.sendAndWait(PacketBuilder.buildFusionListRequest(actionId))) {
			return null;
		}
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) {
			return null;
		}
		byte count;
		if ((count = response.readByte()) == 0) {
			MenuScreen.showMessage("Dữ liệu tiệm hợp thành lỗi!");
			return null;
		}
		Vector options = new Vector();

		try {
			for (int i = 0; i < count; i++) {
				MarketItem item;
				// Each entry is card detail, then a cost type byte and a cost int, then the
				// material list, then the target code.
				Card.decodeDetail(item = new MarketItem(), response);
				item.displayKind = item.kind;
				byte costType = response.readByte();
				int cost = response.readInt();
				// Only cost types 11, 12 and 13 are stored; any other type has still consumed its
				// int, so the stream stays aligned.
				switch (costType) {
				case 11:
					item.cost11 = cost;
					break;
				case 12:
					item.cost12 = cost;
					break;
				case 13:
					item.cost13 = cost;
					break;
				default:
					break;
				}
				item.materials = new Vector();
				byte materialCount = response.readByte();

				for (int j = 0; j < materialCount; j++) {
					Card material;
					(material = new Card()).name = response.readString();
					material.quality = response.readByte();
					// The icon id arrives as an int and is narrowed to short, keeping only its low
					// 16 bits.
					material.iconId = (short) response.readInt();
					material.code = response.readInt();
					item.materials.addElement(material);
				}

				item.targetCode = response.readInt();
				options.addElement(item);
			}
		} catch (Exception ignored) {
		}

		return options;
	}

	/**
	 * Shows a confirmation menu for a recipe with an accept option and a cancel option. When
	 * targetCode equals the recipe's code, the text is only the requirements, built with the flag
	 * true. Otherwise it also lists the obtainable item's header and base description, sized to
	 * the frame width minus 14.
	 */
	public static boolean confirmFusion(MenuScreen screen, MarketItem recipe) {
		if (!Access.checkSession()) {
			return false;
		}
		if (recipe == null) {
			return false;
		}
		Vector labels = new Vector();
		Vector actions = new Vector();

		MathUtil.addOption(labels, "Đồng ý hợp thành", actions, 11184);
		MathUtil.addOption(labels, Strings.show(4), actions, -1);

		MenuScreen dialog = MenuScreen.createMenuDialog(null, MathUtil.toArray(labels), actions,
				SessionFactory.getInstance(), (byte) 26, screen);
		String text;
		if (recipe.targetCode == recipe.code) {
			text = recipe.describeRequirements(player, true);
		} else {
			text = recipe.describeRequirements(player, false)
					+ Formatter.fillPlaceholder("\nHợp thành có thể nhận được: %U",
							new StringBuffer().append("\n").append(recipe.getHeaderLine(true)).append("\n").toString())
					+ recipe.describeBase(player, dialog.getFrame().getWidth() - 14);
		}

		text = text + "\n/cff0000Cường hóa trang bị bảo lưu bảo thạch và thăng sao./p";
		// the first dialog only serves to measure the layout width
		MenuScreen.popScreen(dialog);
		// The final dialog reuses the same label and action vectors with the finished text.
		MenuScreen.createMenuDialog(text, MathUtil.toArray(labels), actions,
				SessionFactory.getInstance(), (byte) 26, screen);

		return true;
	}

	/**
	 * Collects bag cards whose code equals the recipe's targetCode. With exactly one match it
	 * fuses with that card directly. With several it opens a selection menu labelled with each
	 * card's name and star text, storing the recipe on the new dialog's navigator. With no
	 * matches, or no player or inventory, it fuses with a null material.
	 */
	public static void startFusion(MenuScreen screen, MarketItem recipe) {
		if (screen == null || recipe == null) {
			return;
		}
		Vector candidates;
		Inventory inventory;
		if (player == null) {
			candidates = null;
		} else if ((inventory = player.inventory) == null) {
			candidates = null;
		} else {
			int targetCode = recipe.targetCode;
			Vector found = new Vector();

			// bag slots start at 30
			for (int slot = 30; slot <= inventory.size; slot++) {
				Card card;
				if ((card = inventory.getCard(slot)) != null && card.code == targetCode) {
					found.addElement(card);
				}
			}

			candidates = found;
		}

		if (candidates != null && !candidates.isEmpty()) {
			if (candidates.size() == 1) {
				fuseWith(screen, recipe, (Card) candidates.elementAt(0));
				return;
			}
			Vector labels = new Vector();
			Vector cards = new Vector();

			for (int i = 0; i < candidates.size(); i++) {
				Card card;
				if ((card = (Card) candidates.elementAt(i)) != null) {
					labels.addElement(new StringBuffer().append(card.name).append("(")
							.append(starsText(card.currentStars, card.maxStars)).append(")")
							.toString());
					cards.addElement(card);
				}
			}

			MathUtil.addOption(labels, Strings.show(4), cards, -1);

			MenuScreen dialog;
			PageNavigator.create(dialog = MenuScreen.createMenuDialog(null, MathUtil.toArray(labels), cards,
					SessionFactory.getInstance(), (byte) 27, screen)).setReader(recipe);
			// cards holds at least two entries here because only non-null matches were collected,
			// so the title uses the first one.
			MenuScreen.setWindowTitle(dialog, fusionWarning((Card) cards.elementAt(0)));
			return;
		}
		fuseWith(screen, recipe, null);
	}

	/**
	 * Returns an empty string for a null card; otherwise the warning text with the card's header
	 * line and detail text substituted.
	 */
	public static String fusionWarning(Card card) {
		if (card == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();

		return Formatter.fillPlaceholder(
				"Hãy chọn vật liệu hợp thành, hợp thành xong không thể khôi phục!\n%U (Nhận lại xác nhận chọn) ",
				buffer.append(card.getHeaderLine(true)).append("\n").append(card.getDetailText()).toString());
	}

	/**
	 * Stores the recipe as the view's reader and the material, possibly null, as its buffer, then
	 * runs performFusion, which reads both back from the same view. Does nothing if the screen has
	 * no view.
	 */
	public static void fuseWith(MenuScreen screen, MarketItem recipe, Card material) {
		if (screen == null || recipe == null) {
			return;
		}

		PageNavigator view;
		if ((view = screen.getView()) == null) {
			return;
		}

		view.setReader(recipe);
		view.setBuffer(material);

		performFusion(screen, (MenuScreen) null);
	}

	/**
	 * Confirms with the user, checks affordability, sends the fusion request, then applies the
	 * response. A negative result byte shows the server's message. Result 1 reloads the recipe
	 * list and returns false. Otherwise the response carries three ints for Unit.setPos, changed
	 * counts, a result kind and a new card, and true is returned once it is applied.
	 */
	public static boolean performFusion(MenuScreen screen, MenuScreen resultScreen) {
		if (player == null) {
			return false;
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return false;
		}
		if (screen == null) {
			return false;
		}

		PageNavigator view;
		if ((view = screen.getView()) == null) {
			return false;
		}
		MarketItem recipe;
		if ((recipe = view.getReader()) == null) {
			return false;
		}
		String[] args = new String[2];
		args[0] = recipe.getHeaderLine(true);
		args[1] = recipe.describeRequirements(player, false);
		if (MenuScreen.confirm("Hợp thành trang bị",
				Formatter.fillPlaceholders("Sắp hợp thành %U !\n%U\n có đồng ý hợp thành không？", args),
				6) == 20) {
			return false;
		}

		// The required cost triple comes from calculateStatBonus(...), fed accuracy, base value and
		// Integer.MAX_VALUE; Unit.checkAfford is given its three entries, so that call depends on
		// calculateStatBonus returning at least three elements.
		int[] costs = calculateStatBonus(new int[] { recipe.getAccuracy(), recipe.getBaseValue() }, Integer.MAX_VALUE);
		if (!Unit.checkAfford(costs[0], costs[1], costs[2], false)) {
			return false;
		}

		// Both stay -1 in the request when the view holds no material card.
		short materialCategory = -1;
		int materialCode = -1;
		Card material;
		if ((material = view.getBuffer()) != null) {
			materialCategory = material.category;
			materialCode = material.code;
		}

		if (!PacketBuilder.sendAndWait(
				PacketBuilder.buildFusionRequest(actionId, recipe, materialCategory, materialCode))) {
			return false;
		}
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) {
			return false;
		}
		byte result;
		if ((result = response.readByte()) < 0) {
			MenuScreen.createInfoWindow(response.readString());
			return false;
		}
		if (result == 1) {
			// prices changed on the server: reload the list
			view.setItemSource(readFusionOptions());
			screen.notifyHandler(151);
			MenuScreen.showMessage("Người quản lý đã điều chỉnh thuế suất khiến giá tiền thay đổi, mời bạn xem!");
			return false;
		}
		Unit.setPos(response.readInt(), response.readInt(), response.readInt(), null);
		byte changedCount = response.readByte();

		// Each changed entry is an ignored int, then a value and a byte passed to updateCount.
		for (int i = 0; i < changedCount; i++) {
			response.readInt();
			inventory.updateCount(response.readValue(), (int) response.readByte());
		}

		// Kind 0 adds the card and shows a notice. Kind 1 adds it, makes it the view's buffer and
		// shows the continue menu. Kind 2 reads rerolled attributes and offers replacement
		// options. Any other kind only notifies the screen.
		byte resultKind = response.readByte();
		Card newCard = Card.decodeNew(response);
		if (resultKind == 0) {
			inventory.addCard(newCard);
			String title = Strings.show(15);
			MenuScreen.showNotice(title,
					Formatter.fillPlaceholder("Nhận được vật phẩm mới %U",
							new StringBuffer().append(newCard.getHeaderLine(true)).append("\n")
									.append(newCard.describe(player, -1, false)).toString()),
					6, true);
		} else if (resultKind == 1) {
			inventory.addCard(newCard);
			view.setBuffer(newCard);
			showFusionResult(screen, newCard, view.getBuffer(), resultScreen, (byte) 1);
		} else if (resultKind == 2) {
			// The boolean decides whether attributes 1, 3, 4 and 5 carry a bonus value, while
			// attribute 2's bonus depends on the new card's socketCount instead; reads must follow
			// exactly these conditions to stay aligned.
			boolean hasBonus = response.readBoolean();

			newCard.attr1Type = MathUtil.toAttributeType(response.readByte());
			newCard.attr1Value = response.readValue();
			if (hasBonus) {
				newCard.attr1Bonus = response.readValue();
			}

			newCard.attr2Type = MathUtil.toAttributeType(response.readByte());
			newCard.attr2Value = response.readValue();
			if (newCard.socketCount > 0) {
				newCard.attr2Bonus = response.readValue();
			}

			newCard.attr3Type = MathUtil.toAttributeType(response.readByte());
			newCard.attr3Value = response.readValue();
			if (hasBonus) {
				newCard.attr3Bonus = response.readValue();
			}

			newCard.attr4Type = MathUtil.toAttributeType(response.readByte());
			newCard.attr4Value = response.readValue();
			if (hasBonus) {
				newCard.attr4Bonus = response.readValue();
			}

			newCard.attr5Type = MathUtil.toAttributeType(response.readByte());
			newCard.attr5Value = response.readValue();
			if (hasBonus) {
				newCard.attr5Bonus = response.readValue();
			}

			Card oldMaterial;
			// The old material's five value/bonus pairs are read only when a buffer card exists
			// and hasBonus is set; the skill string follows in either case.
			if ((oldMaterial = view.getBuffer()) != null && hasBonus) {
				oldMaterial.attr1Value = response.readValue();
				if (hasBonus) {
					oldMaterial.attr1Bonus = response.readValue();
				}

				oldMaterial.attr2Value = response.readValue();
				if (hasBonus) {
					oldMaterial.attr2Bonus = response.readValue();
				}

				oldMaterial.attr3Value = response.readValue();
				if (hasBonus) {
					oldMaterial.attr3Bonus = response.readValue();
				}

				oldMaterial.attr4Value = response.readValue();
				if (hasBonus) {
					oldMaterial.attr4Bonus = response.readValue();
				}

				oldMaterial.attr5Value = response.readValue();
				if (hasBonus) {
					oldMaterial.attr5Bonus = response.readValue();
				}
			}

			newCard.skill = response.readString();
			showFusionResult(screen, newCard, oldMaterial, resultScreen, (byte) 2);
		}

		if (screen != null) {
			screen.notifyHandler(151);
		}

		return true;
	}

	/**
	 * Builds the result menu on resultScreen, creating a new dialog when none is passed. Mode 1
	 * appends the new card's details. Mode 2 appends a comparison of the new and old cards and
	 * adds replacement options. Both always offer continue and cancel.
	 */
	private static void showFusionResult(MenuScreen screen, Card newCard, Card oldCard, MenuScreen resultScreen,
			byte mode) {
		if (newCard == null) {
			return;
		}
		if (resultScreen == null) {
			resultScreen = MenuScreen.createMenuDialog(null, null, null, SessionFactory.getInstance(), (byte) 28,
					screen);
		}

		Vector labels = new Vector();
		Vector actions = new Vector();

		String text = new StringBuffer().append("")
				.append(Formatter.fillPlaceholder("Hợp thành nhận được: \n %U",
						new StringBuffer().append(newCard.getHeaderLine(true)).append("\n").toString()))
				.toString();

		MathUtil.addOption(labels, "Tiếp tục hợp thành ", actions, 11185);
		if (mode == 1) {
			text = text
					+ newCard.getDetailText()
					+ "(Tiếp tục hợp thành có thể tạo ra thuộc tính và kĩ năng ngẫu nhiên mới）";
		} else if (mode == 2) {
			text = text + Card.compareCards(newCard, oldCard, (byte) 2) + "\n"
					+ "（Dùng thay thuộc tính có thể nhận được thuộc tính mới, nếu không giữ lại thuộc tính cũ)";

			MathUtil.addOption(labels, "Thay thuộc tính và kĩ năng", actions, 11186);
			// The attribute-only option appears when at least one of the five attributes has both
			// a nonzero type and a nonzero value; for example, attr3 with type 4 and value 0 on
			// its own does not count.
			boolean hasAttribute = false;
			if (newCard.attr1Type != 0 && newCard.attr1Value != 0) {
				hasAttribute = true;
			}

			if (newCard.attr2Type != 0 && newCard.attr2Value != 0) {
				hasAttribute = true;
			}

			if (newCard.attr3Type != 0 && newCard.attr3Value != 0) {
				hasAttribute = true;
			}

			if (newCard.attr4Type != 0 && newCard.attr4Value != 0) {
				hasAttribute = true;
			}

			if (newCard.attr5Type != 0 && newCard.attr5Value != 0) {
				hasAttribute = true;
			}

			if (hasAttribute) {
				MathUtil.addOption(labels, "Chỉ thay thuộc tính", actions, 11188);
			}

			// The skill-only option appears only when the new card's skill is not blank.
			if (!MathUtil.isBlank(newCard.skill)) {
				MathUtil.addOption(labels, "Chỉ thay kĩ năng", actions, 11189);
			}
		}

		MathUtil.addOption(labels, Strings.show(4), actions, -1);

		MenuScreen.showDialogWithOptions(resultScreen, text, MathUtil.toArray(labels), actions);
	}

	/**
	 * Sends the chosen option byte and decodes the returned card. It adds the card to the
	 * inventory when one exists, stores it as the view's buffer and reopens the result menu in
	 * mode 1. Returns silently when the screen has no view or the request fails.
	 */
	public static void receiveNewItem(MenuScreen screen, MenuScreen resultScreen, byte choice) {
		if (screen == null) {
			return;
		}
		PageNavigator view;
		if ((view = screen.getView()) == null) {
			return;
		}
		if (!PacketBuilder.sendAndWait(PacketBuilder.buildFusionChoiceRequest(choice))) {
			return;
		}
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) {
			return;
		}
		Card newCard = Card.decodeNew(response);
		if (player != null && player.inventory != null) {
			player.inventory.addCard(newCard);
		}

		view.setBuffer(newCard);

		showFusionResult(screen, newCard, view.getBuffer(), resultScreen, (byte) 1);
	}

	/**
	 * Loads the exchange list for actionId. Unlike readFusionOptions, a zero count yields an empty
	 * Vector rather than null, and a decoding exception keeps the items read so far.
	 */
	public static Vector readExchangeList() {
		if (!PacketBuilder.sendAndWait(PacketBuilder.buildExchangeListRequest(actionId))) {
			return null;
		}
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) {
			return null;
		}
		Vector items = new Vector();

		try {
			byte count = response.readByte();

			for (int i = 0; i < count; i++) {
				MarketItem item;
				Card.decodeDetail(item = new MarketItem(), response);
				item.displayKind = item.kind;

				// At most one cost int follows the detail, chosen by the same range checks
				// exchangePoints uses; if none match, none is read and the flags byte comes next.
				if (Rules.isRange10040(actionId)) {
					item.honorCost = response.readInt();
				} else if (Rules.isRange10020(actionId)) {
					item.arenaCost = response.readInt();
				} else if (Rules.isRange10901(actionId)) {
					item.challengeCost = response.readInt();
				}

				item.flags = (short) response.readByte();
				item.exchangeCount = response.readValue();
				item.exchangeLimit = response.readValue();

				items.addElement(item);
			}
		} catch (Exception ignored) {
		}

		return items;
	}

	/**
	 * Exchanges points for an item. Combo items ask for an amount; others use 1. After
	 * confirmation it sends the request. Result 2 updates only the points and exchange counters,
	 * and result 0 also places a card in the returned slot. Other non-negative results return
	 * false, and negative results show the server's message.
	 */
	public static boolean exchangePoints(MenuScreen screen, MarketItem item) {
		if (!Access.checkSession()) {
			return false;
		}
		if (item == null) {
			return false;
		}
		Player2 owner;
		if ((owner = player) == null) {
			return false;
		}
		Inventory inventory;
		if ((inventory = owner.inventory) == null) {
			return false;
		}
		int amount = 1;
		if (item.isCombo()) {
			Packet input;
			if ((input = InputDialog.awaitSession(InputDialog.createPointsDialog())) == null) {
				return false;
			}
			// Zero or negative amounts from the dialog are rejected just below.
			amount = input.readInt();
		}

		if (amount <= 0) {
			MenuScreen.showMessage("Số lượng vật phẩm không thể nhỏ hơn 1!");
			return false;
		}

		boolean isHonor = Rules.isRange10040(actionId);
		boolean isArena = Rules.isRange10020(actionId);
		boolean isChallenge = Rules.isRange10901(actionId);

		String costText = "";
		if (isHonor) {
			// The shown cost is unit cost times amount; for example, 150 each with amount 3 shows
			// 450.
			costText = ColorText.colorize(Formatter.fillPlaceholder("Điểm Vinh Dự %U",
					new StringBuffer().append(item.honorCost * amount).append("").toString()), 65280);
		} else if (isArena) {
			costText = ColorText.colorize(Formatter.fillPlaceholder("Điểm thi đấu %U",
					new StringBuffer().append(item.arenaCost * amount).append("").toString()), 65280);
		} else if (isChallenge) {
			costText = ColorText.colorize(Formatter.fillPlaceholder("Điểm khiêu chiến Thiên Không %U",
					new StringBuffer().append(item.challengeCost * amount).append("").toString()), 65280);
		}

		String[] args = new String[3];
		args[0] = costText;
		args[1] = item.getHeaderLine(true);
		args[2] = new StringBuffer().append(amount).append("").toString();

		if (MenuScreen.confirm("Đổi tích điểm",
				Formatter.fillPlaceholders("Cần tiêu hao %U\n mi đồng ý cần đổi vật phẩm %U x %U không?", args),
				3) == 20) {
			return false;
		}

		if (!PacketBuilder.sendAndWait(PacketBuilder.buildExchangeRequest(actionId, item.code, amount))) {
			return false;
		}
		Packet response;
		if ((response = PacketBuilder.getCurrentRequest()) == null) {
			return false;
		}
		byte result;
		if ((result = response.readByte()) < 0) {
			MenuScreen.createInfoWindow(response.readString());
			return false;
		}
		// Result 2 carries new points and counters but no card.
		if (result == 2) {
			int points = response.readInt();
			if (isHonor) {
				owner.honorPoints = points;
			} else if (isArena) {
				owner.arenaPoints = points;
			} else if (isChallenge) {
				owner.challengePoints = points;
			}

			item.exchangeCount = response.readValue();
			item.exchangeLimit = response.readValue();

			return true;
		}
		if (result != 0) {
			return false;
		}

		// An int and a value come before the slot byte; they are discarded but must still be read
		// to reach the slot.
		response.readInt();
		response.readValue();
		byte slot = response.readByte();
		int points = response.readInt();
		if (isHonor) {
			owner.honorPoints = points;
		} else if (isArena) {
			owner.arenaPoints = points;
		} else if (isChallenge) {
			owner.challengePoints = points;
		}

		Card card;
		(card = item.copy()).flags = item.flags;
		card.setExpireMinutes(card.cooldown);

		item.exchangeCount = response.readValue();
		item.exchangeLimit = response.readValue();

		inventory.placeCard(card, (short) slot);
		if (screen != null) {
			screen.notifyHandler(151);
		}

		MenuScreen.showMessage("Tích điểm đổi vật phẩm thành công!");
		return true;
	}
}
