/*
 * Decodes server packets for the game client and applies them to shared static state held in
 * AccountManager, MainCanvas, Category and the battle Layout. Each handler reads fields from a
 * Packet in a fixed order, so a handler that gives up early must still consume what it skips or
 * stop reading entirely. Lobby and list handlers finish by passing the packet to setCurrent under
 * a screen code. Battle handlers build a Layout in handleRoomSetup and then update it turn by turn
 * in handleSceneUpdate. When a battle ends, reward parsing runs through handleBattleResult2,
 * readLevelInfo, handleChatResult and readMessageText.
 */
package game2;
import java.util.Vector;

public final class Network {

	private static byte statusFlag;
	private static byte defaultGate;

	public static byte clientType;

	private static byte flagY;
	private static byte flagZ;

	public static int sessionId;

	private static int counterT;
	private static int counterU;

	public static boolean connected;

	private static long deadline;

	public static String title;

	public static byte phase;

	private static byte currentState;

	private static Packet cachedPacket;
	private static Vector pendingList;

	/**
	 * Scans the pending packets and reports true as soon as any one carries the given code, one of
	 * the listed fixed codes, or 5. Null entries are skipped, and an empty list gives false.
	 */
	private static final boolean containsCode(short code, boolean flag) {
		int i;
		Packet packet;
		for (i = 0;i < pendingList.size();i++) {
			if ((packet = (Packet)pendingList.elementAt(i)) != null) {
				short j = packet.getCommand();
				if (j == code || j == 12504 || j == 14508 || j == 15039 || j == 14518 || j == 14525 || j == 14540 || j == 14547 || j == 12512 || j == 10503) return true;
				if (j == 5) return true;
			}
		}
		return false;
	}

	private static final void handleCommon(Packet packet) {
		setCurrent(packet.getCommand(), packet);
	}

	/**
	 * A negative first byte means the server sent an error text, which is shown instead of
	 * forwarding the packet.
	 */
	private static final void handleCommonResult(Packet packet) {
		byte result;
		if ((result = packet.readByte()) < 0) {
			Dialogs.showMessage(packet.readString());
			return;
		}
		setCurrent(packet.getCommand(), packet);
	}

	/**
	 * The first byte picks the layout: 1 is a confirm prompt whose action runs only when the
	 * dialog returns 10, and 2 is a plain notice. Both of these return without touching account
	 * data. Any other value continues into the full login payload.
	 */
	private static final void handleLoginResponse(Packet packet) {
		byte result;
		if ((result = packet.readByte()) == 1) {
			String message = packet.readString();
			String action = packet.readString();
			byte answer;
			if ((answer = Dialogs.ask(GameStrings.getText(15), message, 3)) == 10) {
				MainCanvas.runAction(action);
			}
			return;
		}
		if (result == 2) {
			Dialogs.showNotice(packet.readString());
			return;
		}
		byte noticeType;
		// An optional notice sits in front of the link list, and its caption flag decides whether
		// three strings or one string follow.
		if ((noticeType = packet.readByte()) == 1) {
			boolean withCaption;
			if (withCaption = packet.readBoolean()) {
				String caption = packet.readString();
				String message = packet.readString();
				String action = packet.readString();
				byte answer;
				if ((answer = Dialogs.ask(caption, message, 3)) == 10) {
					MainCanvas.runAction(action);
				}
			} else {
				String message;
				Dialogs.showNotice(message = packet.readString());
			}
		}
		byte count = packet.readByte();
		Vector links = new Vector();
		// Each link is stored as a three-string array in the order it was read.
		for (int i = 0; i < count; i++) {
			String first = packet.readString();
			String second = packet.readString();
			String third = packet.readString();
			links.addElement(new String[]{first, second, third});
		}
		String announcement;
		if (!StringUtil.isEmpty(announcement = packet.readString())) {
			Announcement.text = announcement;
			Announcement.refresh();
		}
		// An empty list is stored as null rather than as an empty Vector, so readers of
		// linkEntries must check for null.
		if (links.size() > 0) {
			AccountManager.linkEntries = links;
		} else {
			AccountManager.linkEntries = null;
		}
		setCurrent(5000, packet);
	}

	private static final void handleAccountInfo(Packet packet) {
		byte result;
		// Any non-zero result is an error: the dialog shows the server text and the account fields
		// keep their earlier values.
		if ((result = packet.readByte()) != 0) {
			Dialogs.openDialog(GameStrings.getText(14), packet.readString(), true);
			return;
		}
		AccountManager.userKey = packet.readLong();
		AccountManager.userCode = packet.readInt();
		title = packet.readString();
		try {
			// The flags integer sits at the end of the packet and may be absent, so a failed read
			// is ignored and userFlags keeps its previous value.
			AccountManager.userFlags = packet.readInt();
		} catch (Exception ex) {
			// the trailing value may be missing
		}
		setCurrent(5002, packet);
	}

	private static final void handleCategoryList(Packet packet) {
		byte count = packet.readByte();
		// The list is replaced rather than appended to, so stale categories never survive a
		// refresh. Each category's entries follow it directly in the stream.
		Category.all = new Vector();
		for (int i = 0; i < count; i++) {
			Category category = Category.read(packet);
			byte entryCount = packet.readByte();
			for (int j = 0; j < entryCount; j++) {
				category.addEntry(Category.readEntry(packet));
			}
			Category.all.addElement(category);
		}
		setCurrent(5007, packet);
	}

	private static final void handleEntryList(Packet packet) {
		byte count = packet.readByte();
		MainCanvas.entryList = new Vector();
		for (int i = 0; i < count; i++) {
			Character entry = readProfile(packet);
			MainCanvas.entryList.addElement(entry);
		}
		setCurrent(10001, packet);
	}

	/**
	 * Moves other units to their server positions. At most 5 moves per packet are animated as turn
	 * actions, and every later unit is placed directly. Units are also placed directly while the
	 * canvas is in state 31, or when they are outside the player's group and more than 6 cells
	 * away on either axis. For example, a unit at column 10 reported at column 3 (a gap of 7)
	 * jumps at once.
	 */
	private static final void handleMonsterUpdate(Packet packet) {
		short count;
		count = packet.readShort();
		boolean flag = MainCanvas.state == 31;
		int s1 = AccountManager.getPlayerId();
		int j = 0;

		Piece piece;
		for (int i = 0; i < count; i++) {
			int unitId = packet.readInt();
			byte col = packet.readByte();
			byte row = packet.readByte();
			byte rank = packet.readByte();
			// The local player's own id and unknown ids are skipped, but their bytes were already
			// read above, so the stream stays aligned.
			if (unitId != s1 && (piece = AccountManager.getCharacter(unitId)) != null) {
				piece.setRank(rank);
				// Subordinate pieces get the new rank but are not moved here.
				if (!piece.isSubordinate()) {
					if (j >= 5) {
						piece.placeAt(col, row);
					} else if (flag) {
						piece.placeAt(col, row);
					} else if (!Piece.sameGroup(AccountManager.player, piece)
							&& (Math.abs(piece.getCol() - col) > 6 || Math.abs(piece.getRow() - row) > 6)) {
						piece.placeAt(col, row);
					} else {
						j++;
						piece.addAction(UnitAction.createTurn(unitId, col, row));
					}
				}
			}
		}
	}

	/**
	 * Each entry is a short field code followed by a string; only codes 66, 67 and 69 are stored,
	 * and other codes are read and dropped.
	 */
	private static final void handleNameUpdate(Packet packet) {
		byte i;
		if ((i = packet.readByte()) <= 0) return;
		Player2 dv = AccountManager.player;
		if (dv != null) {
			for (int j = 0; j < i; j++) {
				int j1 = packet.readShort();
				String s = packet.readString();
				if (dv != null) {
					String s1 = s;
					switch ((short)j1) {
						case 66:
							dv.titleText = s1;
							break;
						case 67:
							dv.noteText = s1;
							break;
						case 69:
							dv.labelText = s1;
							break;
						default:
							break;
					}
				}
			}
		} else {
			for (int j = 0; j < i; j++) {
				packet.readShort();
				packet.readString();
			}
		}
	}

	private static final void handleStatUpdate(Packet packet) {
		byte i;
		Player2 dv;
		if ((i = packet.readByte()) <= 0) {
			return;
		}
		// As in handleNameUpdate, the short and int pairs are consumed even when there is no
		// player to apply them to.
		if ((dv = AccountManager.player) == null) {
			for (int j = 0; j < i; j++) {
				packet.readShort();
				packet.readInt();
			}
		} else {
			for (int j = 0; j < i; j++) {
				int j1 = packet.readShort();
				int j2 = packet.readInt();
				dv.setStat((short)j1, (int)j2);
			}
		}
	}

	public static void readEvent(Packet packet) {
		readMessageText(packet, -1);
	}

	/**
	 * Reads the item rewards, adds them to the inventory, and builds one display line per item
	 * with a positive amount. The text is stored on the packet and also returned. With no player
	 * or no inventory it returns "" before reading any bytes.
	 */
	public static String readMessageText(Packet packet, int mode) {
		Player2 dv;
		if ((dv = AccountManager.player) == null) {
			return "";
		} else {
			Inventory iv;
			if ((iv = dv.inventory) == null) {
				return "";
			} else {
				byte count;
				count = packet.readByte();
				StringBuffer stringBuffer = new StringBuffer();
				Item2 item = null;

				for (int i = 0; i < count; i++) {
					byte type = packet.readByte();
					short amount = (short) packet.readByte();

					// Type 1 carries a full item that is added to the inventory. Type 2 names an
					// existing slot by an unsigned byte, and that item's category field is
					// increased by the amount.
					if (type == 1) {
						packet.readByte();
						item = Item2.decodeNew(packet);
						dv.inventory.addItem(item, amount);

					} else if (type == 2) {
						packet.readInt();
						int j = packet.readByte() & 255;
						if ((item = iv.findItem(j)) != null) {
							item.category += amount;
						}
					}

					if (amount > 0 && item != null) {
						boolean flag = true;
						// The flag passed to getBaseNameLine is false only when both screen
						// dimensions are at most 320.
						if (MainCanvas.screenWidth <= 320 && MainCanvas.screenHeight <= 320) {
							flag = false;
						}

						stringBuffer.append(item.getBaseNameLine(flag) + GameStrings.getText(64) + amount);
						// Mode 0 also appends the player's note for the item, and mode 2 adds an
						// extra line for mounts.
						if (mode == 0) {
							dv.appendItemNote(item.itemCode, stringBuffer);
						}

						if (mode == 2 && item.isMount()) {
							stringBuffer.append("\nChúc mừng mi nhận được trân thú mới");
						}

						stringBuffer.append("\n");
					}
				}

				packet.setMessage(stringBuffer.toString());
				return stringBuffer.toString();
			}
		}
	}

	/**
	 * Parses pet growth data into the given Player2, which may be null. Every field is read before
	 * any stat is set, so the packet is fully consumed even when there is no pet. Only a non-zero
	 * level byte brings the growth block.
	 */
	public static final void readLevelInfo(Packet packet, Player2 dv, StringBuffer stringbuffer) {
		int j = packet.readInt();
		if (j > 0) {
			stringbuffer.append((new StringBuffer()).append(ColorText.colorize("Exp trân thú+", 16776960)).append(j).append("\n").toString());
		}

		if (dv != null) {
			dv.setStat((short)0, (int)j);
		}

		byte i;
		if ((i = packet.readByte()) > 0) {
			short j1 = packet.readShort();
			byte k = packet.readByte();
			if (k > 0) {
				stringbuffer.append((new StringBuffer()).append(ColorText.colorize("Cấp trưởng thành trân thú+", 16776960)).append(k).append("\n").toString());
			}

			short p1 = 0;
			short p2 = 0;
			short p3 = 0;
			short p4 = 0;
			short p5 = 0;
			// The five growth values are on the wire only when the growth level k is positive;
			// otherwise they stay 0 and are still written to stats 6 to 10.
			if (k > 0) {
				p1 = packet.readShort();
				p2 = packet.readShort();
				p3 = packet.readShort();
				p4 = packet.readShort();
				p5 = packet.readShort();
			}

			int v1 = packet.readInt();
			int v2 = packet.readInt();
			short r = (short) packet.readByte();
			byte n = packet.readByte();
			Vector ve = new Vector();

			for (int skl = 0; skl < n; ++skl) {
				Skill skill2 = Skill.read(packet);
				ve.addElement(skill2);
			}

			if (dv != null) {
				dv.setStat(106, i);
				dv.setStat(5, j1);
				dv.setStat(83, k);
				dv.setStat(6, p1);
				dv.setStat(7, p2);
				dv.setStat(8, p3);
				dv.setStat(9, p4);
				dv.setStat(10, p5);
				dv.setStat(5001, v1);
				dv.setStat(5002, v2);
				dv.petGrade = r;

				for (int skl = 0; skl < ve.size(); ++skl) {
					Skill skill2 = (Skill)ve.elementAt(skl);
					if (skill2 != null) {
						dv.addSkill(skill2);
					}
				}

				// Recalculated once, after all stats and skills are set, so derived values reflect
				// the whole update.
				dv.recalculate();
			}
		}

	}

	/**
	 * Parses a battle reward block in a fixed order: coins, level data, a bag-full flag, optional
	 * pet data, dropped items, optional group state with a chat result, and item text. The joined
	 * summary goes to MainCanvas.pendingMessage. Nothing is read when there is no player.
	 */
	private static final void handleBattleResult2(Packet packet) {
		Player2 dv;
		if ((dv = AccountManager.player) != null) {
			StringBuffer stringbuffer = new StringBuffer();
			int j = packet.readInt();
			if (j > 0) {
				dv.setStat((short)13, (int)j);
				stringbuffer.append(new StringBuffer().append(ColorText.colorize("Đồng ", 16776960)).append(j).append("    ").toString());
			}

			Network.applyLevelUp(packet, dv, stringbuffer);
			boolean bagFull = packet.readBoolean();
			boolean hasLevel;
			if (hasLevel = packet.readBoolean()) {
				readLevelInfo(packet, (Player2)AccountManager.player.getPet(), stringbuffer);
			}

			byte i;
			int i1;
			if ((i1 = i = packet.readByte()) > 0) {
				byte totalItems = 0;
				int[] itemIds = new int[i1];
				int[] itemCounts = new int[i1];

				for (int k = 0; k < i1; k++) {
					itemIds[k] = packet.readShort();
					itemCounts[k] = packet.readByte();
					// The counts are summed into a byte, and stat 18 is set only when that sum is
					// positive.
					totalItems += (byte)itemCounts[k];
				}

				StringBuffer stringbuffer2 = new StringBuffer();
				dv.addItems(itemIds, itemCounts, stringbuffer2);
				// Item text is appended only if it has visible content after trimming.
				if (stringbuffer2.toString().trim().length() > 0) {
					stringbuffer.append(stringbuffer2.toString());
				}

				if (totalItems > 0) {
					dv.setStat((short)18, (int)totalItems);
				}
			}

			boolean hasGroup;
			if (hasGroup = packet.readBoolean()) {
				Squad mn = MainCanvas.getScreen();
				byte groupType;
				// Group type 1 casts the current screen to Guild and 0 treats it as a Squad; other
				// values read no group state, but handleChatResult still runs.
				if ((groupType = packet.readByte()) == 1) {
					Guild.readState(packet, (Guild)mn);
				} else if (groupType == 0) {
					Squad.applyMissionState(packet, mn);
				}

				handleChatResult(packet);
			}

			readMessageText(packet, 0);
			stringbuffer.append(packet.getMessage());
			StringBuffer summary = stringbuffer;
			Player2 copy = dv;

			if (dv != null) {
				if (bagFull) {
					summary.append(new StringBuffer().append(ColorText.colorize("Túi đầy", 16711680)).append("\n").toString());
				} else if (copy.inventory.freeSlots() < 6) {
					summary.append(new StringBuffer().append(ColorText.colorize("Túi sắp đầy", 16711680)).append("\n").toString());
				}

				int maxHealth;
				// The warning is added when maximum health (stat 2) is not positive or when stat
				// 29 divided by it, in integer division, exceeds 4. For example, 500 / 100 = 5
				// adds it, and 499 / 100 = 4 does not.
				if ((maxHealth = copy.getStat(2)) <= 0 || copy.getStat(29) / maxHealth > 4) {
					summary.append(new StringBuffer().append(ColorText.colorize("HP thấp hơn 25%", 16711680)).append("\n").toString());
				}
			}

			MainCanvas.pendingMessage = stringbuffer.toString();
		}
	}

	/**
	 * A negative first byte skips the whole block. Otherwise the method reads a message, an
	 * optional inventory update, an optional buff, then hp, mp and three stat changes, and finally
	 * optional item text. The collected text goes to the current screen only if it is non-empty
	 * and a screen exists.
	 */
	public static final void handleChatResult(Packet packet) {
		byte i;
		Player2 dv;
		if ((dv = AccountManager.player) == null) return;
		Inventory iv;
		if ((iv = dv.inventory) == null) return;
		if ((i = packet.readByte()) >= 0) {
			StringBuffer stringbuffer = new StringBuffer();
			String s;
			if (!StringUtil.isEmpty(s = packet.readString())) stringbuffer.append(new StringBuffer().append(s).append("\n").toString());
			int j;
			// A negative item index means no inventory change, and the int and byte for it are
			// then absent.
			if ((j = packet.readShort()) >= 0) {
				packet.readInt();
				iv.updateItem((short)j, (int)packet.readByte());
			}
			short l;
			if ((l = packet.readShort()) > 0) {
				short j1 = packet.readShort();
				// When applyBuff handles the buff, only its description is shown. Otherwise the
				// buff is added to the player and a formatted line is used.
				if (GameTables.applyBuff(dv, l, j1)) stringbuffer.append((new StringBuffer()).append(GameTables.describeBuff(l, j1)).append("\n").toString());
				else {
					dv.addBuff(l, j1);
					stringbuffer.append(GameUtil.format("Nhận được BUFF %U\n", GameTables.describeBuff(l, j1)));
				}
			}
			dv.refreshBuffs();
			int k2 = packet.readInt();
			int l2 = packet.readInt();
			dv.hp = k2;
			dv.mp = l2;
			int i3 = packet.readInt();
			dv.changeStat((short)11, (int)i3, (String)null);
			int j3 = packet.readInt();
			dv.changeStat((short)12, (int)j3, (String)null);
			int k3 = packet.readInt();
			dv.changeStat((short)13, (int)k3, (String)null);
			boolean flag;
			if (flag = packet.readBoolean()) {
				readMessageText(packet, 0);
				stringbuffer.append(packet.getMessage());
			}
			if (!StringUtil.isEmpty(stringbuffer.toString()) && MainCanvas.getScreen() != null) MainCanvas.getScreen().addMessage(stringbuffer.toString());
		}
	}

	/**
	 * Builds a new battle Layout from a room snapshot and queues event 30. Units are placed by
	 * their slot index in a 34-slot array, and units with a null result or a slot outside 0..33
	 * are dropped.
	 */
	public static final void handleRoomSetup(Packet packet) {
		packet.readInt();
		byte gateId = packet.readByte();
		byte positionType = packet.readByte();
		byte turn = packet.readByte();
		int left = packet.readInt();
		int top = packet.readInt();
		int bottom = packet.readInt();
		Player2[] units = new Player2[34];
		byte count2 = packet.readByte();
		for (int i = 0; i < count2; i++) {
			int unitId = packet.readInt();
			byte typeId = packet.readByte();
			String name = packet.readString();
			byte slotIndex = packet.readByte();
			int hp = packet.readInt();
			int maxHp = packet.readInt();
			int mp = packet.readInt();
			int maxMp = packet.readInt();
			int status = packet.readInt();
			int primary;
			int secondary = 0;
			int tertiary = 0;
			// Types 1, 2 and 4 carry one value, while every other type carries three, so the read
			// count depends on typeId.
			switch (typeId) {
				case 1:
				case 2:
				case 4:
					primary = packet.readInt();
					break;
				default:
					primary = packet.readInt();
					secondary = packet.readInt();
					tertiary = packet.readInt();
					break;
			}

			short companionId = -1;
			boolean useCompanion = false;
			if (typeId == 5) {
				companionId = packet.readShort();
				useCompanion = packet.readBoolean();
			}
			int score = packet.readInt();
			int battleValue = packet.readInt();
			Player2 player;
			Player2 unit;
			// Entries for the local player update existing objects instead of creating new ones.
			// Type 4 updates the pet, and type 5 uses a duplicate of the companion, or of the
			// companion's pet when useCompanion is false, linked back through source. Any other
			// type updates the player itself.
			if ((player = AccountManager.player) != null && player.getId() == unitId) {
				if (typeId == 4) {
					Player2 pet;
					if ((pet = (Player2)player.getPet()) == null) {
						unit = null;
					} else {
						pet.slot = slotIndex;
						pet.status = status;
						pet.hp = hp;
						pet.mp = mp;
						unit = pet;
					}
				} else if (typeId == 5) {
					Companion cl;
					if ((cl = (Companion)player.getCompanion(companionId)) == null) {
						unit = null;
					} else if (!useCompanion && (cl = (Companion)cl.getPet()) == null) {
						unit = null;
					} else {
						Companion copy = (Companion)cl.duplicate();
						Player2 member = copy;
						copy.source = cl;
						member.slot = slotIndex;
						member.status = status;
						member.hp = hp;
						member.mp = mp;
						unit = member;
					}
				} else {
					player.slot = slotIndex;
					player.status = status;
					player.hp = hp;
					player.mp = mp;
					unit = player;
				}
			} else {
				// Units that are not the local player's are built fresh from the packet fields.
				ItemSlot newUnit;
				(newUnit = new ItemSlot()).setType(typeId);
				newUnit.setId(unitId);
				newUnit.setName(name);
				newUnit.slot = slotIndex;
				newUnit.hp = hp;
				newUnit.maxHp = maxHp;
				newUnit.mp = mp;
				newUnit.maxMp = maxMp;
				newUnit.status = status;
				newUnit.setPrimary(primary);
				newUnit.setSecondary(secondary);
				newUnit.setTertiary(tertiary);
				newUnit.score = score;
				newUnit.battleValue = battleValue;
				unit = newUnit;
			}

			if (unit != null && unit.slot >= 0 && unit.slot < units.length) {
				units[unit.slot] = unit;
			}
		}

		Layout layout;
		(layout = Layout.create(0L, units, null)).setGate(gateId);
		layout.setResult(positionType);
		layout.wave = turn;
		// The remaining time is added to the current clock in milliseconds to give an absolute
		// deadline.
		layout.deadline = System.currentTimeMillis() + left;
		layout.counter = top;
		layout.limit = bottom;
		layout.setFinished(false);
		MainCanvas.battleData = layout;
		AccountManager.queueEvent(30);

	}

	/**
	 * Applies one battle turn to the current Layout and BattleScene, and returns without reading
	 * further if either is missing.
	 */
	private static final void handleSceneUpdate(Packet packet) {
		byte code = packet.readByte();
		Layout battledata;
		if ((battledata = MainCanvas.battleData) == null) {
			return;
		}

		BattleScene bk;
		if ((bk = MainCanvas.battle) == null) {
			return;
		}

		bk.setFlag(64, false);
		// A negative code is an error. When the code is 0, a kind byte follows, and any kind other
		// than 4 only refreshes the counter.
		if (code < 0) {
			Dialogs.openDialog(GameStrings.getText(14), packet.readString(), true);
			return;
		}
		byte kind;
		// Because of the short-circuit, kind is read only when the code is 0, so for a positive
		// code the next byte is taken as the result.
		if (code == 0 && (kind = packet.readByte()) != 4) {
			battledata.counter = packet.readInt();
			return;
		}
		byte result = packet.readByte();
		byte wave = packet.readByte();
		int n1 = packet.readInt();
		int n2 = packet.readInt();
		battledata.setResult(result);
		battledata.wave = wave;
		battledata.deadline = System.currentTimeMillis() + n1;
		battledata.counter = n2;
		battledata.setFinished(false);
		byte unitCount = packet.readByte();

		for (int k = 0; k < unitCount; k++) {
			byte slotIndex = packet.readByte();
			int hp = packet.readInt();
			int mp = packet.readInt();
			int status = packet.readInt();
			int condition = packet.readInt();
			int battleValue = packet.readInt();
			Player2 unit;
			// Unknown slots are skipped after their fields are read, which keeps the stream
			// aligned for the action list.
			if ((unit = battledata.getUnit(slotIndex)) != null) {
				unit.hp = hp;
				unit.mp = mp;
				unit.status = status;
				unit.setCondition(condition);
				unit.battleValue = battleValue;
			}
		}

		byte actionCount = packet.readByte();
		for (int k = 0; k < actionCount; k++) {
			battledata.addAction(UnitAction.fromBytes(packet.readBytes()));
		}

		bk.refresh();
		// A non-zero result ends the battle. Optional rewards follow: reward type 4 only records
		// score and rank, and any other type runs the full reward parsing.
		if (result != 0) {
			bk.finish();
			boolean hasReward;
			if (hasReward = packet.readBoolean()) {
				byte rewardType;
				if ((rewardType = packet.readByte()) == 4) {
					int lastScore = packet.readInt();
					int lastRank = packet.readInt();
					Player2 dv;
					if ((dv = AccountManager.player) != null) {
						dv.lastScore = lastScore;
						dv.lastRank = lastRank;
					}
				} else {
					handleBattleResult2(packet);
					applyBuffUpdates(packet);
				}
			}

			boolean keepTarget;
			Player2 v;
			// The flag false means the target is cleared, and the next flag does the same for the
			// combo count.
			if (!(keepTarget = packet.readBoolean()) && (v = AccountManager.player) != null) {
				v.selectedTarget = -1;
			}

			boolean keepCombo;
			Player2 v2;
			if (!(keepCombo = packet.readBoolean()) && (v2 = AccountManager.player) != null) {
				v2.comboCount = 0;
			}

			handleExpiredMercenaries(packet);
			AccountManager.refreshPlayers(false, true);
			Dialogs.showOptions();
			Dialogs.showBattleResult();
		}
	}
}
