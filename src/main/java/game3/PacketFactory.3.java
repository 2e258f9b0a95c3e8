package game3;

import java.util.Vector;

public final class PacketFactory {
	public static String hostName;
	public static byte mode;
	public static byte status;
	private static byte stage;
	private static byte step;
	public static boolean busy;
	private static byte retryCount;
	private static int counter;
	public static int lastCode;
	private static int pendingCode;
	private static Packet pendingPacket;
	private static byte queueMode;
	private static byte sendMode;
	private static long lastTime;
	private static Vector batchQueue;

	// Whether the queue holds a packet with this code or one of the fixed codes below.
	private static final boolean containsCode(short code, boolean flag) {
		for (int i = 0; i < batchQueue.size(); i++) {
			Packet entry;
			if ((entry = (Packet) batchQueue.elementAt(i)) != null) {
				short entryCode = entry.getCode();
				if (entryCode == code || entryCode == 12504 || entryCode == 14508 || entryCode == 15039
						|| entryCode == 14518 || entryCode == 14525 || entryCode == 14540 || entryCode == 14547
						|| entryCode == 12512 || entryCode == 10503) {
					return true;
				}
				// Code 5 is checked apart from the list above but has the same effect: it alone
				// makes the result true.
				if (entryCode == 5) {
					return true;
				}
			}
		}
		return false;
	}

	private static final void handleKindMessage(Packet packet) {
		setCurrent(packet.getCode(), packet);
	}

	private static final void handleStatusMessage(Packet packet) {
		byte kind;
		// A negative first byte means the rest of the packet is an error string; only non-negative
		// kinds are handed on to setCurrent.
		if ((kind = packet.readByte()) < 0) {
			Screen.createInfoWindow(packet.readString());
		} else {
			setCurrent(packet.getCode(), packet);
		}
	}

	private static final void handleDialogMessage(Packet packet) {
		byte kind;
		if ((kind = packet.readByte()) == 1) {
			String title = packet.readString();
			String text = packet.readString();
			byte result;
			if ((result = Screen.runDialog(TextTables.getText(15), title, 3)) == 10) {
				GameCanvas.setPendingInfo(text);
			}
		} else if (kind == 2) {
			Screen.createErrorWindow(packet.readString());
		} else {
			// Any kind other than 1 or 2 carries a second kind byte; only when it is 1 does a
			// message block come before the row list, so the fields must be read in exactly this
			// order.
			byte kindB;
			if ((kindB = packet.readByte()) == 1) {
				boolean hasExtra;
				if (hasExtra = packet.readBoolean()) {
					String title = packet.readString();
					String text = packet.readString();
					String extra = packet.readString();
					byte result;
					if ((result = Screen.runDialog(title, text, 3)) == 10) {
						GameCanvas.setPendingInfo(extra);
					}
				} else {
					String message;
					Screen.createErrorWindow(message = packet.readString());
				}
			}
			// The row count is a signed byte, so a value above 127 arrives negative and the loop
			// adds no rows.
			byte count = packet.readByte();
			Vector rows = new Vector();
			for (int i = 0; i < count; i++) {
				String first = packet.readString();
				String second = packet.readString();
				String third = packet.readString();
				rows.addElement(new String[] { first, second, third });
			}
			String note;
			if (!MathUtil.isBlank(note = packet.readString())) {
				SaveData.data = note;
				SaveData.save();
			}
			// An empty row list is stored as null, not as an empty Vector, so readers of
			// ActionDispatcher2.entries must check for null.
			if (rows.size() > 0) {
				ActionDispatcher2.entries = rows;
			} else {
				ActionDispatcher2.entries = null;
			}
			setCurrent(5000, packet);
		}
	}

	private static final void handleUpdateInfo(Packet packet) {
		byte kind;
		if ((kind = packet.readByte()) != 0) {
			Screen.createWindow(TextTables.getText(14), packet.readString(), true);
		} else {
			ActionDispatcher2.value1 = packet.readLong();
			ActionDispatcher2.count3 = packet.readInt();
			hostName = packet.readString();
			// The trailing int may be absent; a failed read is swallowed and the previous count is
			// kept.
			try {
				ActionDispatcher2.count = packet.readInt();
			} catch (Exception ignored) {
			}
			setCurrent(5002, packet);
		}
	}

	private static final void readItemGroups(Packet packet) {
		byte count = packet.readByte();
		ServerInfo.entries = new Vector();
		for (int i = 0; i < count; i++) {
			ServerInfo server = ServerInfo.readServerInfo(packet);
			// Each server entry is followed by its own child count and children, so entries and
			// children are interleaved in the stream.
			byte childCount = packet.readByte();
			for (int j = 0; j < childCount; j++) {
				server.addChild(ServerInfo.readServerDetail(packet));
			}
			ServerInfo.entries.addElement(server);
		}
		setCurrent(5007, packet);
	}

	private static final void readSkillList(Packet packet) {
		byte count = packet.readByte();
		GameCanvas.items = new Vector();
		for (int i = 0; i < count; i++) {
			Player2 player = readSettings(packet);
			GameCanvas.items.addElement(player);
		}
		setCurrent(10001, packet);
	}

	private static final void applyPositions(Packet packet) {
		short count = packet.readShort();
		// In state 31 every unit jumps straight to its new cell instead of being animated.
		int isPair = (GameCanvas.state == 31) ? 1 : 0;
		int self = ActionDispatcher2.getPlayerId();
		int moved = 0;
		for (int i = 0; i < count; i++) {
			int id = packet.readInt();
			byte x = packet.readByte();
			byte y = packet.readByte();
			byte kind = packet.readByte();
			MapObject unit;
			// The local player is skipped, but its fields are still read so the stream stays
			// aligned.
			if (id != self && (unit = ActionDispatcher2.getSession(id)) != null) {
				unit.setKind(kind);
				if (!unit.isNested()) {
					// At most five units per packet get an animated wait action; later units, and
					// units in another container more than 6 cells away on either axis, are placed
					// directly.
					if (moved >= 5) {
						unit.setCellPosition(x, y);
					} else if (isPair != 0) {
						unit.setCellPosition(x, y);
					} else if (!MapObject.sameContainer(ActionDispatcher2.player, unit)
							&& (Math.abs(unit.getCellX() - x) > 6 || Math.abs(unit.getCellY() - y) > 6)) {
						unit.setCellPosition(x, y);
					} else {
						moved++;
						unit.addEffect(Action.createWait(id, x, y));
					}
				}
			}
		}
	}

	private static final void applyTextFields(Packet packet) {
		byte count = packet.readByte();
		Player4 player = ActionDispatcher2.player;
		for (int i = 0; i < count; i++) {
			short field = packet.readShort();
			String value = packet.readString();
			// Field and value are always read even with no player, so the packet is consumed at
			// the same rate; codes other than 66, 67 and 69 are dropped.
			if (player != null) {
				String text = value;
				short code = field;
				Player4 target = player;
				switch (code) {
				case 66:
					target.textA = text;
					break;
				case 67:
					target.textB = text;
					break;
				case 69:
					target.textC = text;
					break;
				default:
					break;
				}
			}
		}
	}

	private static final void applyNumericFields(Packet packet) {
		byte count = packet.readByte();
		Player4 player = ActionDispatcher2.player;
		for (int i = 0; i < count; i++) {
			short field = packet.readShort();
			int num = packet.readInt();
			if (player != null) {
				player.setStat(field, num);
			}
		}
	}

	public static void processDefault(Packet packet) {
		buildStatusText(packet, -1);
	}

	public static String buildStatusText(Packet packet, int kind) {
		Player4 player;
		if ((player = ActionDispatcher2.player) == null) {
			return "";
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return "";
		}
		byte count = packet.readByte();
		int rowIdx = 0;
		Item3 item = null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			byte type = packet.readByte();
			byte amount = packet.readByte();
			// Type 1 carries a full item and adds it to the inventory; type 2 names an existing
			// slot (unsigned byte 0-255) and raises that item's grade by the amount.
			if (type == 1) {
				packet.readByte();
				rowIdx = 0;
				item = Item3.parsePacket(packet);
				player.inventory.addItem(item, (short) amount);
			} else if (type == 2) {
				packet.readInt();
				rowIdx = 0;
				if ((item = inventory.getItem(packet.readByte() & 0xFF)) != null) {
					item.grade += amount;
				}
			}
			// The item from an earlier entry is reused when this entry's type is neither 1 nor 2,
			// so such an entry reports the previous item again.
			if (amount > 0 && item != null) {
				boolean wide = true;
				// Short text is used only when both sides are at most 320, e.g. 320x240; 480x320
				// still gets the wide text.
				if (GameCanvas.width <= 320 && GameCanvas.height <= 320) {
					wide = false;
				}
				buffer.append(item.getBaseText(wide) + TextTables.getText(64) + amount);
				if (kind == 0) {
					player.appendInfo(item.code, buffer);
				}
				if (kind == 2) {
					if (item.isMountItem()) {
						buffer.append("\nChúc mừng mi nhận được trân thú mới");
					}
				}
				buffer.append("\n");
			}
		}
		// The text is stored on the packet as well as returned, because callers such as
		// handleLevelInfo read it back with getText.
		packet.setText(buffer.toString());
		return buffer.toString();
	}

	public static final void appendExpInfo(Packet packet, Player4 player, StringBuffer buffer) {
		int exp;
		if ((exp = packet.readInt()) > 0) {
			buffer.append(ColorText.colorize("Exp trân thú+", 16776960) + exp + "\n");
		}
		if (player != null) {
			// Stat 0 is set even when exp is zero or negative; only the text line needs a positive
			// value.
			player.setStat(0, exp);
		}
		byte level;
		if ((level = packet.readByte()) > 0) {
			short value1 = packet.readShort();
			byte level2;
			if ((level2 = packet.readByte()) > 0) {
				buffer.append(ColorText.colorize("Cấp trưởng thành trân thú+", 16776960) + level2 + "\n");
			}
			short bonus1 = 0;
			short bonus2 = 0;
			short bonus3 = 0;
			short bonus4 = 0;
			short bonus5 = 0;
			// The five bonus shorts are present only when level2 is positive; otherwise those
			// stats are set to 0.
			if (level2 > 0) {
				bonus1 = packet.readShort();
				bonus2 = packet.readShort();
				bonus3 = packet.readShort();
				bonus4 = packet.readShort();
				bonus5 = packet.readShort();
			}
			int value2 = packet.readInt();
			int value3 = packet.readInt();
			byte flag = packet.readByte();
			byte skillCount = packet.readByte();
			// Skills are read before the null check on player so the packet is consumed even with
			// no player.
			Vector skills = new Vector();
			for (int i = 0; i < skillCount; i++) {
				skills.addElement(Skill.readBasic(packet));
			}
			if (player != null) {
				player.setStat(106, level);
				player.setStat(5, value1);
				player.setStat(83, level2);
				player.setStat(6, bonus1);
				player.setStat(7, bonus2);
				player.setStat(8, bonus3);
				player.setStat(9, bonus4);
				player.setStat(10, bonus5);
				player.setStat(5001, value2);
				player.setStat(5002, value3);
				player.petFlag = (short) flag;
				for (int i = 0; i < skills.size(); i++) {
					Skill skill;
					if ((skill = (Skill) skills.elementAt(i)) != null) {
						player.addSkill(skill);
					}
				}
				player.refreshStats();
			}
		}
	}

	private static final void handleLevelInfo(Packet packet) {
		Player4 player;
		if ((player = ActionDispatcher2.player) == null) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		int dong;
		if ((dong = packet.readInt()) > 0) {
			player.setStat(13, dong);
			buffer.append(ColorText.colorize("Đồng ", 16776960) + dong + "    ");
		}
		appendExpReport(packet, player, buffer);
		boolean hasStatus = packet.readBoolean();
		boolean hasAbilities;
		if (hasAbilities = packet.readBoolean()) {
			// Assumes the player has a child of type Player4 whenever this flag is set.
			appendExpInfo(packet, (Player4) ActionDispatcher2.player.getChild(), buffer);
		}
		byte effectCount;
		if ((effectCount = packet.readByte()) > 0) {
			byte total = 0;
			int[] ids = new int[effectCount];
			int[] amounts = new int[effectCount];
			for (int i = 0; i < effectCount; i++) {
				ids[i] = packet.readShort();
				amounts[i] = packet.readByte();
				// The sum is kept in a byte, so large totals wrap; only a positive sum is stored
				// as stat 18.
				total += amounts[i];
			}
			StringBuffer effectBuffer = new StringBuffer();
			player.applyEffects(ids, amounts, effectBuffer);
			if (effectBuffer.toString().trim().length() > 0) {
				buffer.append(effectBuffer.toString());
			}
			if (total > 0) {
				player.setStat(18, total);
			}
		}
		boolean hasGuild;
		if (hasGuild = packet.readBoolean()) {
			Battle battle = GameCanvas.getScreen();
			byte guildType;
			if ((guildType = packet.readByte()) == 1) {
				Guild.applyGuildInfo(packet, (Guild) battle);
			} else if (guildType == 0) {
				Battle.applyMoveReport(packet, battle);
			}
			readPlayerStatus(packet);
		}
		// Item rewards come last in this message; their text is then taken from the packet.
		buildStatusText(packet, 0);
		buffer.append(packet.getText());
		boolean hasNotice = hasStatus;
		StringBuffer buffer2 = buffer;
		Player4 player2 = player;
		if (player != null) {
			if (hasNotice) {
				buffer2.append(ColorText.colorize("Túi đầy", 16711680) + "\n");
			} else if (player2.inventory.getFreeSlots() < 6) {
				buffer2.append(ColorText.colorize("Túi sắp đầy", 16711680) + "\n");
			}
			int maxHp;
			// Integer division: with max 100 and current 500 the ratio is 5, giving the low-HP
			// line; a max of zero or less always gives it.
			if ((maxHp = player2.getAttr(2)) <= 0 || player2.getAttr(29) / maxHp > 4) {
				buffer2.append(ColorText.colorize("HP thấp hơn 25%", 16711680) + "\n");
			}
		}
		GameCanvas.pendingMessage = buffer.toString();
	}

	public static final void readPlayerStatus(Packet packet) {
		Player4 player;
		if ((player = ActionDispatcher2.player) == null) {
			return;
		}
		Inventory inventory;
		if ((inventory = player.inventory) == null) {
			return;
		}
		byte kind;
		if ((kind = packet.readByte()) >= 0) {
			StringBuffer buffer = new StringBuffer();
			String text;
			if (!MathUtil.isBlank(text = packet.readString())) {
				buffer.append(text + "\n");
			}
			short slot;
			if ((slot = packet.readShort()) >= 0) {
				packet.readInt();
				int unused = 0;
				inventory.setItemCount((short) slot, (int) packet.readByte());
			}
			short buffId;
			if ((buffId = packet.readShort()) > 0) {
				short buffLevel = packet.readShort();
				boolean applied;
				// A buff that applies as a percentage effect is only described; otherwise it is
				// added to the player's buffs.
				if (applied = GameData.applyPercentEffect(player, buffId, buffLevel)) {
					buffer.append(GameData.describePower(buffId, buffLevel) + "\n");
				} else {
					player.addBuff(buffId, buffLevel);
					buffer.append(ScreenUtil.fillPlaceholder("Nhận được BUFF %U\n",
							GameData.describePower(buffId, buffLevel)));
				}
			}
			player.refreshBuffs();
			int value1 = packet.readInt();
			int value2 = packet.readInt();
			player.health = value1;
			player.mana = value2;
			player.setAttribute(11, packet.readInt(), (String) null);
			player.setAttribute(12, packet.readInt(), (String) null);
			player.setAttribute(13, packet.readInt(), (String) null);
			boolean hasText;
			if ((hasText = packet.readBoolean())) {
				buildStatusText(packet, 0);
				buffer.append(packet.getText());
			}
			if (!MathUtil.isBlank(buffer.toString()) && GameCanvas.getScreen() != null) {
				GameCanvas.getScreen().setMessage(buffer.toString());
			}
		}
	}

	public static final void loadScene(Packet packet) {
		packet.readInt();
		byte sceneA = packet.readByte();
		byte sceneB = packet.readByte();
		byte sceneC = packet.readByte();
		int time1 = packet.readInt();
		int time2 = packet.readInt();
		int time3 = packet.readInt();

		// Slots are indexed by the unit's level byte, so a value outside 0-33 throws; a later unit
		// with the same index replaces an earlier one.
		Player4[] slots = new Player4[34];
		byte unitCount = packet.readByte();
		for (int i = 0; i < unitCount; i++) {
			Packet unitPacket = packet;
			int unitId = packet.readInt();
			byte unitKind = unitPacket.readByte();
			String unitName = unitPacket.readString();
			byte unitLevel = unitPacket.readByte();
			int hp = unitPacket.readInt();
			int maxHp = unitPacket.readInt();
			int atk = unitPacket.readInt();
			int def = unitPacket.readInt();
			int spd = unitPacket.readInt();
			int extra1 = 0;
			int extra2 = 0;
			int extra3 = 0;
			int extra4;
			int rowA;
			int rowB;
			// Kinds 1, 2 and 4 send one extra int; every other kind sends three.
			switch (unitKind) {
				case 1:
				case 2:
				case 4:
					extra4 = unitPacket.readInt();
					break;
				default:
					extra4 = unitPacket.readInt();
					extra2 = unitPacket.readInt();
					extra3 = unitPacket.readInt();
					break;
			}
			short parentKey = -1;
			boolean nested = false;
			// Only kind 5 carries a parent key and nested flag.
			if (unitKind == 5) {
				parentKey = unitPacket.readShort();
				nested = unitPacket.readBoolean();
			}
			rowA = unitPacket.readInt();
			rowB = unitPacket.readInt();
			Player4 target;
			Player4 result;
			// Units matching the local player id update existing objects; kind 4 updates its
			// child, kind 5 a copy of a slot buff, and a missing target drops the unit.
			if ((target = ActionDispatcher2.player) != null && target.getId() == unitId) {
				if (unitKind == 4) {
					Player4 child;
					if ((child = (Player4) target.getChild()) == null) {
						result = null;
					} else {
						child.slotIndex = unitLevel;
						child.hp = spd;
						child.health = hp;
						child.mana = atk;
						result = child;
					}
				} else if (unitKind == 5) {
					Buff buff;
					if ((buff = (Buff) target.getSlot(parentKey)) == null) {
						result = null;
					} else if (!nested && (buff = (Buff) buff.getChild()) == null) {
						result = null;
					} else {
						Buff copy = (Buff) buff.createCopy();
						Player4 child = copy;
						copy.parent = buff;
						child.slotIndex = unitLevel;
						child.hp = spd;
						child.health = hp;
						child.mana = atk;
						result = child;
					}
				} else {
					target.slotIndex = unitLevel;
					target.hp = spd;
					target.health = hp;
					target.mana = atk;
					result = target;
				}
			} else {
				Item2 created;
				(created = new Item2()).setUnitType(unitKind);
				created.setId(unitId);
				created.setName(unitName);
				created.slotIndex = unitLevel;
				created.health = hp;
				created.maxHealth = maxHp;
				created.mana = atk;
				created.maxMana = def;
				created.hp = spd;
				created.setHp(extra4);
				created.setMp(extra2);
				created.setSp(extra3);
				created.rank = rowA;
				created.power = rowB;
				result = created;
			}
			Player4 resultB = result;
			if (result != null) {
				slots[resultB.slotIndex] = resultB;
			}
		}
		BattleState battle;
		(battle = BattleState.create(0L, slots, null)).setMode(sceneA);
		battle.setPhase(sceneB);
		battle.turn = sceneC;
		// The server sends a relative delay in milliseconds; it is turned into an absolute
		// deadline on the local clock.
		battle.deadline = System.currentTimeMillis() + time1;
		battle.roundCount = time2;
		battle.roundLimit = time3;
		battle.setStarted(false);
		GameCanvas.battleData = battle;
		ActionDispatcher2.addEffect(30);
	}

	private static final void updateScene(Packet packet) {
		byte sceneKind = packet.readByte();
		BattleState battleState;
		if ((battleState = GameCanvas.battleData) == null) {
			return;
		}
		BattleView view;
		if ((view = GameCanvas.battle) == null) {
			return;
		}
		view.setFlag(64, false);
		if (sceneKind < 0) {
			Screen.createWindow(TextTables.getText(14), packet.readString(), true);
		} else {
			byte subKind;
			// The sub kind is read only when the scene kind is 0; any sub kind other than 4
			// carries just a new round count.
			if (sceneKind == 0 && (subKind = packet.readByte()) != 4) {
				battleState.roundCount = packet.readInt();
			} else {
				byte phase = packet.readByte();
				byte turn = packet.readByte();
				int delay = packet.readInt();
				int roundCount = packet.readInt();
				battleState.setPhase(phase);
				battleState.turn = turn;
				battleState.deadline = System.currentTimeMillis() + delay;
				battleState.roundCount = roundCount;
				battleState.setStarted(false);
				byte unitCount = packet.readByte();
				for (int i = 0; i < unitCount; i++) {
					byte unitSlot = packet.readByte();
					int v1 = packet.readInt();
					int v2 = packet.readInt();
					int v3 = packet.readInt();
					int v4 = packet.readInt();
					int v5 = packet.readInt();
					Player4 unit;
					// Unknown slots are skipped after their five ints are read, keeping the stream
					// aligned.
					if ((unit = battleState.getUnitBySlot(unitSlot)) != null) {
						unit.health = v1;
						unit.mana = v2;
						unit.hp = v3;
						unit.setLevel(v4);
						unit.power = v5;
					}
				}
				byte actionCount = packet.readByte();
				for (int i = 0; i < actionCount; i++) {
					battleState.addAction(Action.fromBytes(packet.readBytes()));
				}
				view.refreshAll();
				// The trailing reward, target and mail blocks exist only when the phase is
				// non-zero.
				if (phase != 0) {
					view.tick();
					boolean hasBlock;
					if (hasBlock = packet.readBoolean()) {
						byte blockType;
						if ((blockType = packet.readByte()) == 4) {
							int b1 = packet.readInt();
							int b2 = packet.readInt();
							Player4 player;
							if ((player = ActionDispatcher2.player) != null) {
								player.bonusX = b1;
								player.bonusY = b2;
							}
						} else {
							handleLevelInfo(packet);
							readExtraBonuses(packet);
						}
					}
					boolean hasTarget;
					Player4 playerA;
					if (!(hasTarget = packet.readBoolean()) && (playerA = ActionDispatcher2.player) != null) {
						playerA.targetIndex = -1;
					}
					boolean hasTargetState;
					Player4 playerB;
					if (!(hasTargetState = packet.readBoolean()) && (playerB = ActionDispatcher2.player) != null) {
						playerB.targetState = 0;
					}
					readMailEntries(packet);
					ActionDispatcher2.refreshUi(false, true);
					Screen.showDialog();
					Screen.showNotice();
				}
			}
		}
	}
}
