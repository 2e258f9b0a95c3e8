/*
 * Models a pet as a Player2 of kind 4 linked to an owner, filled from server packets in two
 * layouts (readStats for full stats, readPet for a shorter listing) or from inventory items
 * gathered by getPets. Attribute lookups add the pet's own bonuses and the owner's percentage
 * bonuses to base values. describeStates, getDescription and getSummary render the flags and stats
 * as text. Network helpers send a request, block on Network.receive, parse the reply with
 * readStats and then set state 32, which later calls treat as already loaded.
 */
package game;

import java.util.Vector;

public final class Pet extends Player2 {
	/**
	 * Shared by all pets. renamePet and Game.costOf read it, so after clears it must be filled
	 * again by cinitclone before a rename.
	 */
	public static int[] limits;
	public int score;
	public String title;
	public GameItem item;
	public Player2 owner;

	public byte type;
	public short subType;
	private byte stance;
	public byte grade;
	public byte growth;

	public byte talent;
	public byte mood;
	/**
	 * Absolute time in milliseconds, compared with the current clock by daysLeft and isAvailable.
	 */
	public long expireTime;
	/**
	 * Bit set tested by hasFlag; describeStates lists states only while it is positive.
	 */
	public int flags;
	private String skillA;
	private String skillB;
	private short phase;
	private byte stage;

	static {
		Static.regClass(31);
		cinitclone();
	}

	public Pet(Player2 owner) {
		// Kind 4 marks a pet; readPet overwrites it with a kind read from the packet.
		this.setKind((byte) 4);
		this.owner = owner;
	}

	/**
	 * Returns 1 when stance is 0 or 2; for example, stance 1 gives 0.
	 */
	public final byte getStateCode() {
		return (byte) (this.stance == 0 || this.stance == 2 ? 1 : 0);
	}

	/**
	 * Returns -1 for a null pet, and returns the negative id byte when the server reports no pet,
	 * reading nothing further. Otherwise it fills every field in the server's fixed order and
	 * returns 0, so callers only test for a negative result.
	 */
	public static int readStats(Packet packet, Pet pet) {
		if (pet == null) {
			return -1;
		} else {
			byte id;
			if ((id = packet.readByte()) < 0) {
				return id;
			} else {
				pet.id = id;
				pet.name = packet.readString();
				pet.level = packet.readByte();
				pet.iconId = packet.readInt();
				pet.hp = packet.readInt();
				pet.maxHp = packet.readInt();
				pet.mp = packet.readInt();
				pet.maxMp = packet.readInt();
				pet.exp = packet.readInt();
				pet.strength = packet.readShort();
				pet.stamina = packet.readShort();
				pet.agility = packet.readShort();
				pet.intellect = packet.readShort();
				pet.perception = packet.readShort();
				pet.growth = packet.readByte();
				pet.talent = packet.readByte();
				pet.potential = (short) packet.readByte();
				pet.mood = packet.readByte();
				// the server sends the remaining lifetime, stored as an absolute time
				pet.expireTime = System.currentTimeMillis() + packet.readLong();
				pet.phase = packet.readShort();
				pet.stance = packet.readByte();
				pet.minAttack = packet.readShort();
				pet.maxAttack = packet.readShort();
				pet.stage = packet.readByte();
				pet.category = packet.readByte();
				pet.grade = packet.readByte();
				byte skillCount;
				// The skill count byte sizes the array; a count of 0 gives an empty array, and the
				// loop then reads no shorts.
				pet.skills = new short[skillCount = packet.readByte()];

				for (int index = 0; index < skillCount; ++index) {
					pet.skills[index] = packet.readShort();
				}

				pet.activeSkill = packet.readShort();
				pet.effects = Network.readEffects(packet, false);
				pet.status = packet.readByte();
				pet.flags = packet.readInt();
				// An owned pet is placed at its owner's position; a pet built without an owner
				// keeps its own position.
				if (pet.owner != null) {
					pet.setPosition(pet.owner.posX, pet.owner.posY);
				}

				return 0;
			}
		}
	}

	/**
	 * This wire layout differs from readStats: it carries a 32-bit id, a kind narrowed from a
	 * short and two skill names, with no hp, mp, expiry or skill list.
	 */
	public static Pet readPet(Packet packet, Player2 owner) {
		Pet pet = new Pet(owner);
		pet.id = packet.readInt();
		pet.setKind((byte) packet.readShort());
		pet.name = packet.readString();
		pet.category = packet.readByte();
		pet.grade = packet.readByte();
		pet.stance = packet.readByte();
		pet.strength = packet.readShort();
		pet.stamina = packet.readShort();
		pet.agility = packet.readShort();
		pet.intellect = packet.readShort();
		pet.perception = packet.readShort();
		pet.growth = packet.readByte();
		pet.talent = packet.readByte();
		pet.skillA = packet.readString();
		pet.skillB = packet.readString();
		pet.iconId = packet.readInt();
		pet.flags = packet.readInt();
		byte status;
		if ((status = 0) < 0) {
			return null;
		} else {
			return pet;
		}
	}

	/**
	 * Returns null whenever readStats reports a negative result, dropping the partly built pet.
	 */
	public static Pet createFromPacket(Packet packet, Player2 owner) {
		Pet pet = new Pet(owner);
		int result;
		if ((result = readStats(packet, pet)) < 0) {
			return null;
		} else {
			return pet;
		}
	}

	/**
	 * Builds a plain Unit of kind 4 rather than a Pet; a negative id byte returns null without
	 * reading more.
	 */
	public static Unit readUnitRef(Packet packet, Unit anchor) {
		byte id;
		if ((id = packet.readByte()) < 0) {
			return null;
		} else {
			Unit unit = new Unit((byte) 4);
			unit.id = id;
			unit.name = packet.readString();
			unit.iconId = packet.readInt();
			// Grid cells are 24 pixels, so an anchor at (100, 50) gives cell (4, 2).
			int gridX = anchor.posX / 24;
			unit.setGridPosition(gridX, anchor.posY / 24);
			return unit;
		}
	}

	public final boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	/**
	 * A set flag other than 1 whose effect type is 26 is reported as not blocked; every other case
	 * defers to Player2.
	 */
	public final boolean isBlocked(int flag) {
		return flag != 1 && this.hasFlag(flag) && Rules.effectType(flag, true) == 26
				? false
				: super.isBlocked(flag);
	}

	/**
	 * A set flag other than 1 counts as boosted when its effect type is 25 or it is the state-30
	 * flag; otherwise Player2 decides.
	 */
	public final boolean isBoosted(int flag) {
		return flag != 1 && this.hasFlag(flag) && (Rules.effectType(flag, true) == 25 || flag == Rules
				.stateFlag(30)) ? true : super.isBoosted(flag);
	}

	public final void changeAttribute(int key, int delta) {
		switch (key) {
		case 83:
			// Key 83 adjusts mood by delta, passing bounds 0 and 120 to Util.clamp; other keys go
			// to Player2.
			this.mood = (byte) Util.clamp(this.mood, delta, 0, 120);
			break;
		default:
			super.changeAttribute(key, delta);
		}

	}

	public final int getAttribute(int key) {
		switch (key) {
		case 6:
			return this.computeStat(this.strength, 1, 2, (byte) 1, 0,
					32767, 92);
		case 7:
			return this.computeStat(this.stamina, 3, 4, (byte) 1, 0, 32767,
					93);
		case 8:
			return this.computeStat(this.agility, 5, 6, (byte) 1, 0, 32767,
					94);
		case 9:
			return this.computeStat(this.intellect, 7, 8, (byte) 1, 0, 32767,
					95);
		case 10:
			return this.computeStat(this.perception, 9, 10, (byte) 1, 0, 32767,
					96);
		case 29:
			// Stamina 40, strength 10 and attribute 106 of 3 give 260 + 30 + 100 + 40 = 430 before
			// bonuses.
			return this.computeClampedStat(65 * this.getAttribute(7) / 10 + 3 * this.getAttribute(6) + 100
					+ 20 * (this.getAttribute(106) - 1), this.hpBonus, 11, 12, (byte) 1, 1, 9999999,
					90);
		case 30:
			// Intellect 20, perception 10 and attribute 106 of 3 give 100 + 20 + 40 + 10 = 170
			// before bonuses.
			return this.computeClampedStat(5 * this.getAttribute(9) + 2 * this.getAttribute(10) + 40
					+ 5 * (this.getAttribute(106) - 1), this.mpBonus, 13, 14, (byte) 1, 1, 9999999,
					91);
		case 35:
		case 77:
			int value;
			// Stage 4 gives 5 before the stage bonus and bonus 130 are applied.
			return value = Util.clamp(this.stage + 1, this.stageBonus, 1, 99)
					+ this.getBonus(1, 130);
		case 43:
			return this.computeClampedStat(this.phase, this.accuracyBonus, 54, 24, (byte) 1, 0,
					32767, 0);
		case 44:
			return this.computeClampedStat(this.phase, this.speedBonus, 56, 26, (byte) 1, 20,
					32767, 0);
		case 73:
			value = this.computeClampedStat(this.minAttack, 0, 0, 0, (byte) 1, 0,
					1000000, 89);
			return Util.clamp(value, 0, 0, 99999999);
		case 74:
			value = this.computeClampedStat(this.maxAttack, 0, 0, 0, (byte) 1, 0, 1000000,
					89);
			return Util.clamp(value, 0, 0, 99999999);
		// These keys always report 0 for a pet instead of the Player2 value.
		case 75:
			return 0;
		case 76:
			return 0;
		case 78:
			return 0;
		case 81:
			return 0;
		case 82:
			return this.grade;
		case 83:
			return this.mood;
		case 32:
			return this.stance;
		default:
			return super.getAttribute(key);
		}
	}

	// adds the flat bonus, then the percent bonus (own plus owner's), capped at 32767
	private int computeStat(
		int base, int bonusId, int percentId, byte mode, int min, int max, int ownerBonusId) {
		// For example, base 100 with flat bonus 20 and percent 25 gives 120 + 120 * 25 / 100 =
		// 150; a zero or negative percent leaves 120.
		int value = base + this.getBonus(1, bonusId);
		int percent = this.getBonus(1, percentId);
		if (this.owner != null) {
			Player2 ownerRef = this.owner;
			percent = percent + ownerRef.getPassiveBonus(ownerBonusId, false) + this.owner.getBonus(1, ownerBonusId);
		}

		if (percent > 0) {
			value += value * percent / 100;
		}

		return Util.clamp(value, 0, 0, 32767);
	}

	private int computeClampedStat(
		int base, int extra, int bonusId, int percentId, byte mode, int min, int max, int ownerBonusId) {
		int value = base + this.getBonus(1, bonusId);
		int percent = this.getBonus(1, percentId);
		if (this.owner != null) {
			// Callers passing 0 as the owner bonus id, as attributes 43 and 44 do, get no owner
			// contribution.
			if (ownerBonusId > 0) {
				Player2 ownerRef = this.owner;
				percent = percent + ownerRef.getPassiveBonus(ownerBonusId, false) + this.owner.getBonus(1, ownerBonusId);
			}
		}

		if (percent > 0) {
			value += value * percent / 100;
		}

		// Unlike computeStat, the extra bonus and the caller's limits go to Util.clamp, for
		// example 1 to 9999999 for max hp.
		return Util.clamp(value, extra, min, max);
	}

	private static void appendStat(String label, int amount, StringBuffer buffer) {
		if (amount > 0) {
			buffer.append(String.valueOf(new StringBuffer().append(label)
					.append(amount).append("\n")));
		}

	}

	public final int daysLeft() {
		// Integer division truncates, so 1.5 days left (129600000 ms) shows as 1, and an expired
		// pet shows 0.
		int days = (int) ((this.expireTime - System.currentTimeMillis())
				/ 86400000L);
		if (days < 0) {
			days = 0;
		}

		return days;
	}

	public final boolean isAvailable() {
		// A pet with positive status is unavailable while its owner is busy; otherwise only the
		// expiry time decides.
		if (this.status > 0 && this.owner != null && Game.isBusy(this.owner)) {
			return false;
		} else {
			return this.expireTime > System.currentTimeMillis();
		}
	}

	/**
	 * Returns false without a pet or item. The local player's active pet, or a pet already in
	 * state 32, returns true with no request.
	 */
	public static boolean sendUpdate(Pet pet) {
		if (pet != null && pet.item != null) {
			if (pet == Game.player.getActivePet()) {
				return true;
			} else if (pet.hasState(32)) {
				return true;
			} else {
				Packet packet = Network.requestById(pet.item.itemId);
				if (!Network.send(packet)) {
					return false;
				} else {
					packet = Network.receive();
					if (packet == null) {
						return false;
					} else {
						if (readStats(packet, pet) < 0) {
							return false;
						}
						if (pet != null) {
							pet.refresh();
						}

						// State 32 marks the stats as loaded, so later update calls skip the
						// network.
						pet.setState(true, 32);
						return true;
					}
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Same fetch as sendUpdate, but the request is built from cmd and ids, and no item is needed.
	 */
	public static boolean sendCustomUpdate(Pet pet, int cmd, Object[] ids) {
		if (pet == null) {
			return false;
		}
		if (pet.hasState(32)) {
			return true;
		}

		Packet packet = Network.createCommand(cmd, ids);
		if (packet == null)
			return false;
		if (!Network.send(packet))
			return false;

		packet = Network.receive();
		if (packet == null)
			return false;

		if (readStats(packet, pet) < 0)
			return false;
		if (pet != null)
			pet.refresh();
		pet.setState(true, 32);
		return true;
	}

	/**
	 * Returns true only after the rename reply arrives; every refusal, cancel or failed exchange
	 * returns false with the name unchanged.
	 */
	public static boolean renamePet(Pet pet) {
		if (!Access.isAllowed()) {
			return false;
		} else if (pet == null) {
			return false;
		} else if (pet != null && pet.item != null) {
			if (pet.item.isOnSale()) {
				MenuScreen.showInfo("Trân thú bày bán không thể sửa tên!");
				return false;
			} else {
				// renaming costs limits[1] of currency limits[0]; ask before paying
				String costText;
				// When limits[1] is 0 or less, the cost text is empty, so the confirmation and the
				// cost check are skipped.
				if (!Util.isEmpty(costText = limits[1] <= 0
						? ""
						: String.valueOf(new StringBuffer().append(
								Formatter.fillPlaceholder(
										"Sửa tên trân thú cần %U",
										ColorText.colorize(String.valueOf(
												new StringBuffer().append(
														Unit.getCurrencyName(
																Pet.limits[0]))
														.append(limits[1])),
												16711680))).append("\n")))) {
					byte answer;
					// An answer of 20 aborts before any cost check.
					if ((answer = MenuScreen
							.showConfirm("Sửa tên trân thú ",
								String.valueOf(new StringBuffer().append(
										costText).append("Tiếp tục không? ")), 3)) == 20) {
						return false;
					}

					int[] cost;
					if (!Unit.checkCost(
							(cost = Game.costOf(Pet.limits))[0],
							cost[1],
							cost[2], false)) {
						return false;
					}
				}

				Packet packet;
				String newName;
				if ((packet = InputDialog.waitForForm(InputDialog
						.createEditNameForm(pet.name))) == null) {
					return false;
				} else if (Util.isEmpty(newName = packet.readString())) {
					return false;
				} else {
					packet = Network.createNamedRequest(pet.item.itemId,
							newName);
					if (!Network.send(packet)) {
						return false;
					} else {
						packet = Network.receive();
						if (packet == null) {
							return false;
						} else {
							// The reply's three ints go to Unit.applyCostDelta, and both the pet
							// and its inventory item take the new name.
							Unit.applyCostDelta(packet.readInt(), packet.readInt(),
									packet.readInt(), null);
							pet.name = newName;
							pet.item.name = newName;
							return true;
						}
					}
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Scans inventory slots 0 through lastIndex inclusive and keeps category 32 items in slot
	 * order; returns null without a player or inventory.
	 */
	public static Vector getPets(Player2 player) {
		if (player == null) {
			return null;
		} else {
			Inventory inventory;
			if ((inventory = player.inventory) == null) {
				return null;
			} else {
				Vector pets = new Vector();

				for (int index = 0; index <= inventory.lastIndex; ++index) {
					GameItem gameItem;
					if ((gameItem = inventory.getItem(index)) != null
							&& gameItem.category == 32) {
						Pet pet;
						if (gameItem == null) {
							pet = null;
						} else {
							Pet created = null;
							// Item id 1 on the local player reuses the active pet object; any
							// other item gets a fresh pet built from the item fields.
							if (gameItem.itemId == 1) {
								if (player == Game.player) {
									created = (Pet) player.getActivePet();
								} else {
									created = createFromItem(gameItem, player);
								}
							} else {
								created = createFromItem(gameItem, player);
							}

							created.item = gameItem;
							pet = created;
						}

						pets.addElement(pet);
					}
				}

				return pets;
			}
		}
	}

	/**
	 * Copies only the name, level, icon and grade from the item, so the stats stay at their
	 * defaults until fetched.
	 */
	private static Pet createFromItem(GameItem gameItem, Player2 owner) {
		Pet pet = new Pet(owner);
		pet.name = gameItem.name;
		pet.level = gameItem.level;
		pet.iconId = gameItem.iconId;
		pet.grade = gameItem.grade;
		Sprite sprite = pet.createSprite(false);

		pet.sprite = sprite;
		return pet;
	}

	/**
	 * Lists set flags for states 1 to 30 in order, joined by a comma and space when inline and by
	 * newlines otherwise.
	 */
	public final String describeStates(boolean inline, int maxCount, boolean withDetails) {
		String separator = "\n";
		if (inline) {
			separator = ", ";
		}

		StringBuffer buffer = new StringBuffer();
		if (this.flags > 0) {
			int count = 0;

			for (int state = 1; state <= 30; ++state) {
				boolean present;
				if (present = this.hasFlag(Rules.stateFlag(state))) {
					// The limit applies only inline with a positive maxCount: with 3 allowed and 5
					// present, the text ends "A, B, C...", and 0 means no limit.
					if (inline && maxCount > 0 && count >= maxCount) {
						buffer.append("...");
						break;
					}

					String details = "";
					if (withDetails) {
						details = String.valueOf(new StringBuffer().append(": ")
								.append(Rules.stateDescription(state)));
					}

					// Group 30 states are never coloured; other states are coloured only when
					// details are requested.
					if (Rules.stateGroup(state) == 30) {
						if (count > 0) {
							buffer.append(separator);
						}

						buffer.append(String.valueOf(new StringBuffer().append(Rules.stateName(state))
								.append(details)));
					} else if (withDetails) {
						if (count > 0) {
							buffer.append(separator);
						}

						buffer.append(String.valueOf(new StringBuffer().append(ColorText.colorize(Rules.stateName(state), 65280))
								.append(details)));
					} else {
						if (count > 0) {
							buffer.append(separator);
						}

						buffer.append(String.valueOf(new StringBuffer().append(Rules.stateName(state))
								.append(details)));
					}

					++count;
				}
			}
		}

		return buffer.toString();
	}

	public final String getDescription() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(String.valueOf(
				new StringBuffer().append("Phẩm chất: ")
						.append(ColorText.colorize(Rules.getRarityName(this.grade, true),
								Rules.rarityColor((int) this.grade))).append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Loại tấn công: ")
				.append(Rules.stateGroup(this.stance)).append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Tên: ").append(this.name)
				.append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Loại: ")
				.append(Rules.typeName(this.category)).append("\n")));
		appendStat("Sức Mạnh: ", this.strength, buffer);
		appendStat("Thể Lực: ", this.stamina, buffer);
		appendStat("Nhanh Nhẹn: ", this.agility, buffer);
		appendStat("Trí Lực: ", this.intellect, buffer);
		appendStat("Cảm Trí: ", this.perception, buffer);
		buffer.append(String.valueOf(new StringBuffer()
				.append("Trưởng Thành: ").append(Game.starRating(this.growth))
				.append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Lĩnh Ngộ: ")
				.append(Game.starRating(this.talent)).append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Kĩ năng thiên phú: ")
				.append(this.skillA).append(",").append(this.skillB).append("\n")));
		String states;
		// The heading is added only when some state is listed; an empty list appends nothing.
		if (!Util.isEmpty(states = this.describeStates(true, 3, true))) {
			states = String.valueOf(new StringBuffer().append("Trạng thái bẩm sinh  : \n")
					.append(states));
		}

		buffer.append(String.valueOf(states));
		return String.valueOf(buffer);
	}

	public final String getSummary() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(String
				.valueOf(new StringBuffer().append("Tên: ").append(this.name)
						.append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Loại: ")
				.append(Rules.typeName(this.category)).append("\n")));
		buffer.append(String.valueOf(new StringBuffer().append("Kĩ năng thiên phú: ")
				.append(this.skillA).append(",").append(this.skillB)
				.append("\n")));
		String states;
		// The summary lists every state, without details or colour.
		if (!Util.isEmpty(states = this.describeStates(true, 0, false))) {
			states = String.valueOf(new StringBuffer().append("Trạng thái bẩm sinh : ")
					.append(states));
		}

		buffer.append(String.valueOf(states));
		return String.valueOf(buffer);
	}

	public final boolean isImmune() {
		return this.hasFlag(Rules.stateFlag(30)) ? true : super.isImmune();
	}

	/**
	 * Sends request code 15514 with the id; a negative first reply byte shows the reply's message
	 * and returns null.
	 */
	public static Pet requestPet(int petId) {
		Packet packet;
		(packet = new Packet(15514)).writeInt(petId);
		if (!Network.send(packet))
			return null;
		packet = Network.receive();
		if (packet == null)
			return null;
		byte result;
		if ((result = packet.readByte()) < 0) {
			MenuScreen.showInfo(packet.readString());
			return null;
		} else {
			// The pet has no owner, so readStats does not move it to an owner's position.
			Pet pet = new Pet(null);
			readStats(packet, pet);
			return pet;
		}
	}

	public static void clears() {
		limits = null;
	}

	public static void cinitclone() {
		limits = new int[] { 12, 50 };
	}
}
