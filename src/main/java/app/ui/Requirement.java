/*
 * Holds one condition, decoded from a binary record, that a player or the current game state must
 * meet. `read` stores a type byte, an invert flag and a raw payload whose layout depends on the
 * type. `check`, `describe`, `advance` and `appendProgress` each decode that payload afresh from
 * the start, using the same per-type field order. So a change to one type's layout must be made in
 * every method that reads it. `advance` is the only method that rewrites the payload; the others
 * only read it.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Requirement {

	/**
	 * Selects the payload layout and the branch taken in `check` and `describe`; `advance` acts
	 * only on type 2 and `appendProgress` only on type 7.
	 */
	private byte type;
	/**
	 * Any nonzero value flips the outcome of `check`; `describe` ignores it.
	 */
	private byte inverted;
	/**
	 * Raw payload of 0 to 255 bytes as set by `read`; `advance` replaces the whole array rather
	 * than editing it in place.
	 */
	private byte[] data;

	/**
	 * Private, so instances come only from `read`; `inverted` and `data` stay at their defaults
	 * until `read` fills them.
	 */
	private Requirement(final byte type) {
		this.type = type;
	}

	/**
	 * Reads in a fixed order: type, invert flag, one length byte, then exactly that many payload
	 * bytes. `readFully` throws if the stream ends early, so a partially read record is never
	 * returned.
	 */
	public static Requirement read(final DataInputStream is) throws IOException {
		final Requirement req = new Requirement(is.readByte());
		req.inverted = is.readByte();
		// The mask makes the length unsigned; a stored byte of -56 gives 200 rather than a
		// negative array size.
		final int dl = (0xFF & is.readByte());
		final byte[] data = new byte[dl];
		is.readFully(data);
		req.data = data;
		return req;
	}

	/**
	 * Returns false for a null player. It also returns false when decoding throws, for example
	 * when the payload is shorter than its branch reads. That false is not flipped by the invert
	 * flag, because inversion is applied only after a successful decode.
	 */
	public final boolean check(final Player2 p) {
		boolean result = false;
		final ByteArrayInputStream bis = new ByteArrayInputStream(this.data);
		final DataInputStream dis = new DataInputStream(bis);
		try {
			if (p == null) {
				return false;
			}
			// types without a check of their own count as met
			boolean result_ = true;
			switch (this.type) {
			case 0: {
				result_ = true;
				break;
			}
			// Compares the two counts stored in the payload, not live player data; `advance` keeps
			// the second count current. With a required count of 5 and a stored count of 3 the
			// result is false.
			case 1: {
				final byte level = dis.readByte();
				result_ = (p.getLevel() >= level);
				break;
			}
			case 2: {
				final short mobId = dis.readShort();
				final String mobName = dis.readUTF();
				final byte requiredKillCount = dis.readByte();
				final byte killedCount = dis.readByte();
				result_ = (killedCount >= requiredKillCount);
				break;
			}
			case 3: {
				final int value = dis.readInt();
				result_ = (p.getStat(11) >= value);
				break;
			}
			// Passes if either stat 12 or stat 11 reaches the value; stat 11 is consulted only
			// when stat 12 falls short.
			case 4: {
				final int value = dis.readInt();
				result_ = (p.getStat(12) >= value);
				if (!result_) {
					result_ = (p.getStat(11) >= value);
				}
				break;
			}
			case 5: {
				final int promotionPoint = dis.readInt();
				result_ = (p.getStat(13) >= promotionPoint);
				break;
			}
			case 6: {
				final short amount = dis.readShort();
				result_ = (p.getStat(16) >= amount);
				break;
			}
			// The item count comes from the player's current inventory, so the result changes as
			// items are gained or lost without the payload changing.
			case 7: {
				final int itemId = dis.readInt();
				final String itemName = dis.readUTF();
				final byte requireCount = dis.readByte();
				final int count = p.getItemCount(itemId);
				result_ = (count >= requireCount);
				break;
			}
			case 8: {
				final int itemId = dis.readInt();
				final String itemName = dis.readUTF();
				result_ = (p.equipment != null && p.equipment.hasItem(itemId));
				break;
			}
			case 9: {
				final short missionId = dis.readShort();
				final String missionName = dis.readUTF();
				result_ = Mission.isCompleted(p, missionId);
				break;
			}
			case 10: {
				final short missionId = dis.readShort();
				final String missionName = dis.readUTF();
				final Mission mission = p.getMission(missionId);
				result_ = (mission != null);
				break;
			}
			case 11: {
				final byte clazzIndex = dis.readByte();
				result_ = (p.getRace() == clazzIndex);
				break;
			}
			case 12: {
				final short mapId = dis.readShort();
				final String mapName = dis.readUTF();
				result_ = (Game.getMapId() == mapId);
				break;
			}
			// The two bytes are read and discarded, so `result_` stays true; with the invert flag
			// set, such a requirement always fails.
			case 13: {
				dis.readByte();
				dis.readByte();
				break;
			}
			case 14: {
				dis.readByte();
				dis.readByte();
				break;
			}
			case 15: {
				result_ = (p.getStat(103) == 0);
				break;
			}
			case 17: {
				dis.readByte();
				break;
			}
			case 18: {
				final int hp = dis.readInt();
				result_ = (p.getStat(2) >= hp);
				break;
			}
			case 19: {
				final int mp = dis.readInt();
				result_ = (p.getStat(3) >= mp);
				break;
			}
			case 20: {
				final short value = dis.readShort();
				result_ = (p.getStat(7) >= value);
				break;
			}
			case 21: {
				final short value = dis.readShort();
				result_ = (p.getStat(6) >= value);
				break;
			}
			case 22: {
				final short value = dis.readShort();
				result_ = (p.getStat(9) >= value);
				break;
			}
			case 23: {
				final short value = dis.readShort();
				result_ = (p.getStat(8) >= value);
				break;
			}
			// Reads only its byte and imposes nothing, so like the unmatched types it counts as
			// met.
			case 24: {
				final byte categoryId = dis.readByte();
				break;
			}
			case 26: {
				final byte itemId2 = dis.readByte();
				result_ = (Game.cityScale >= itemId2);
				break;
			}
			case 27: {
				final byte itemId2 = dis.readByte();
				result_ = (Game.cityLevel >= itemId2);
				break;
			}
			case 29: {
				final int coin = dis.readInt();
				result_ = (Game.cityProsperity >= coin);
				break;
			}
			case 30: {
				final int xu = dis.readInt();
				result_ = (Game.cityMilitary >= xu);
				break;
			}
			case 31: {
				result_ = (Game.getCityId() == Game.ownCityId);
				break;
			}
			case 32: {
				final byte faction = dis.readByte();
				result_ = (p.getSect() == faction);
				break;
			}
			case 33: {
				final byte gId = dis.readByte();
				// The value 8 is checked against a player flag instead of stat 111; every other
				// value must equal stat 111 exactly.
				if (gId == 8) {
					result_ = p.hasFlag(8192);
					break;
				}
				result_ = (p.getStat(111) == gId);
				break;
			}
			// Unlike type 33, which needs an exact match on stat 111, this passes for any stat 111
			// value at or above the stored rank.
			case 34: {
				final byte rank = dis.readByte();
				result_ = (p.getStat(111) >= rank);
				break;
			}
			}
			// Inversion is applied to every decoded outcome, including the default true of types
			// without a branch.
			if (this.inverted != 0) {
				result = !result_;
			} else {
				result = result_;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			Util.close(bis);
			Util.close(dis);
		}
		return result;
	}

	/**
	 * Returns null when the payload is null or empty, or when decoding throws. A type with no
	 * branch here yields an empty string. Only type 9 colours its text by whether the condition is
	 * met; types 2 and 7 show clamped progress instead.
	 */
	public final String describe() {
		String result = null;
		// Because of these early returns, a requirement whose payload is empty returns null even
		// when its type has a branch that reads nothing.
		if (this.data == null) {
			return null;
		}
		if (this.data.length <= 0) {
			return null;
		}
		final ByteArrayInputStream bis = new ByteArrayInputStream(this.data);
		final DataInputStream dis = new DataInputStream(bis);
		try {
			final StringBuffer des = new StringBuffer();
			if (this.type == 2) {
				final short mobId = dis.readShort();
				final String mobName = dis.readUTF();
				final byte requireCount = dis.readByte();
				final byte killCount = dis.readByte();
				des.append("H\u1ee7y di\u1ec7t");
				des.append(ColorText.color(mobName, 16776960));
				// Shows the smaller of the two counts over the requirement, so progress never
				// displays past the target: 7 kills against 5 shows 5/5.
				des.append(ColorText.color(((killCount > requireCount) ? requireCount : killCount) + "/" + requireCount,
						16711680));
			} else if (this.type == 7) {
				final int itemId = dis.readInt();
				final String itemName = dis.readUTF();
				final byte requireCount2 = dis.readByte();
				// Uses the global player rather than a passed one, so the shown count reflects the
				// live inventory and can exceed the stored requirement before clamping.
				final int inventoryCount = Game.player.getItemCount(itemId);
				des.append("Nh\u1eadn \u0111\u01b0\u1ee3c");
				des.append(ColorText.color(itemName, 16776960));
				des.append(ColorText.color(((inventoryCount > requireCount2) ? requireCount2 : inventoryCount) + "/"
						+ requireCount2, 16711680));
			} else if (this.type == 9) {
				final short requireMissionId = dis.readShort();
				// The mission name is coloured by whether that mission is already completed for
				// the global player.
				des.append(Formatter.format("Xong nhi\u1ec7m v\u1ee5 <%U>", ColorText.color(dis.readUTF(), Mission.isCompleted(Game.player, requireMissionId) ? 65280 : 16711680)));
			} else if (this.type == 6) {
				final short requireGrainCount = dis.readShort();
				des.append(Formatter.format("C\u1ea7n \u0111\u1ed9 C\u1ed1ng Hi\u1ebfn %U", ColorText.color(requireGrainCount + "", 16711680)));
			} else if (this.type == 3) {
				final int goldCount = dis.readInt();
				des.append(Formatter.format("Y\u00eau c\u1ea7u %U", Unit.getName(11) + ColorText.color(goldCount + "", 16711680)));
			} else if (this.type == 4) {
				final int goldCount = dis.readInt();
				des.append(
						Formatter.format("Y\u00eau c\u1ea7u %U", Unit.getName(12) + ColorText.color(goldCount + "", 16711680)));
			} else if (this.type == 5) {
				final int goldCount = dis.readInt();
				des.append(
						Formatter.format("Y\u00eau c\u1ea7u %U", Unit.getName(13) + ColorText.color(goldCount + "", 16711680)));
			} else if (this.type == 29) {
				final int goldCount = dis.readInt();
				des.append(Formatter.format("C\u1ea7n \u0111\u1ed9 Ph\u1ed3n Vinh c\u1ee7a th\u00e0nh %U", ColorText.color(goldCount + "", 16711680)));
			} else if (this.type == 30) {
				final int goldCount = dis.readInt();
				des.append(Formatter.format("C\u1ea7n \u0111i\u1ec3m Qu\u00e2n L\u1ef1c c\u1ee7a th\u00e0nh %U", ColorText.color(goldCount + "", 16711680)));
			} else if (this.type == 1) {
				final byte level = dis.readByte();
				des.append(Formatter.format("\u0110\u1ea1t c\u1ea5p %U", ColorText.color(level + "", 16711680)));
			} else if (this.type == 8) {
				// The item id is skipped; only the name that follows is shown.
				dis.readInt();
				des.append(Formatter.format("Tr\u00ean ng\u01b0\u1eddi trang b\u1ecb %U", ColorText.color(dis.readUTF(), 16711680)));
			} else if (this.type == 10) {
				dis.readShort();
				des.append(Formatter.format("Nh\u1eadn nhi\u1ec7m v\u1ee5  %U", ColorText.color(dis.readUTF(), 16711680)));
			} else if (this.type == 11) {
				final int goldCount = dis.readByte();
				des.append(Formatter.format("T\u1ed9c %U", ColorText.color(Rules.getRaceName(goldCount), 16711680)));
			} else if (this.type == 32) {
				final byte goldCount = dis.readByte();
				des.append(Formatter.format("Ph\u00e1i %U", ColorText.color(Rules.getSectName(goldCount), 16711680)));
			} else if (this.type == 33) {
				final byte goldCount = dis.readByte();
				des.append(Formatter.format("B\u1eadc quan l\u00e0 %U", ColorText.color(Rules.getRankName(goldCount), 16711680)));
			} else if (this.type == 34) {
				final byte goldCount = dis.readByte();
				des.append(Formatter.format("B\u1eadc quan \u0111\u1ea1t %U", ColorText.color(Rules.getRankName(goldCount), 16711680)));
			} else if (this.type == 12) {
				final short mapId2 = dis.readShort();
				des.append(Formatter.format("T\u1edbi b\u1ea3n \u0111\u1ed3 %U", ColorText.color(dis.readUTF(), 16711680)));
			} else if (this.type == 13) {
				final byte ttt = dis.readByte();
				final byte len = dis.readByte();
				des.append(Formatter.format("T\u1edbi %U ", ColorText.color(Formatter.format("Th\u00e1ng %U ng\u00e0y %U", new String[] { ttt + "", len + "" }), 16711680)));
			} else if (this.type == 14) {
				final byte ttt = dis.readByte();
				final byte len = dis.readByte();
				des.append(Formatter.format("T\u1edbi %U ", ColorText.color(Formatter.format("%U gi\u1edd %U ph\u00fat", new String[] { ttt + "", len + "" }), 16711680)));
			} else if (this.type == 15) {
				des.append("Nam");
			} else if (this.type == 16) {
				des.append("V\u00e0o bang h\u1ed9i");
			} else if (this.type == 17) {
				final byte goldCount = dis.readByte();
				des.append(Formatter.format("C\u00f3 Buf%U", goldCount + ""));
			} else if (this.type == 18) {
				final int hp = dis.readInt();
				des.append(Formatter.format("HP \u0111\u1ea1t %U", ColorText.color(hp + "", 16711680)));
			} else if (this.type == 19) {
				final int mp = dis.readInt();
				des.append(Formatter.format("MP \u0111\u1ea1t %U", ColorText.color(mp + "", 16711680)));
			} else if (this.type == 20) {
				final short mp2 = dis.readShort();
				des.append(Formatter.format("Th\u1ec3 L\u1ef1c \u0111\u1ea1t %U", ColorText.color(mp2 + "", 16711680)));
			} else if (this.type == 21) {
				final short mp2 = dis.readShort();
				des.append(Formatter.format("S\u1ee9c M\u1ea1nh \u0111\u1ea1t %U", ColorText.color(mp2 + "", 16711680)));
			} else if (this.type == 22) {
				final short mp2 = dis.readShort();
				des.append(Formatter.format("Tr\u00ed L\u1ef1c \u0111\u1ea1t %U", ColorText.color(mp2 + "", 16711680)));
			} else if (this.type == 23) {
				final short mp2 = dis.readShort();
				des.append(Formatter.format("Nhanh Nh\u1eb9n \u0111\u1ea1t %U", ColorText.color(mp2 + "", 16711680)));
			} else if (this.type == 24) {
				final byte vipLevel = dis.readByte();
				des.append(Formatter.format("\u0110\u1ea1t c\u1ea5p %U", "VIP" + ColorText.color(vipLevel + "", 16711680)));
			} else if (this.type == 26) {
				final byte value = dis.readByte();
				des.append(Formatter.format("Quy m\u00f4 th\u00e0nh \u0111\u1ea1t %U", ColorText.color(value + "", 16711680)));
			} else if (this.type == 27) {
				final byte value = dis.readByte();
				des.append(Formatter.format("C\u1ea5p th\u00e0nh \u0111\u1ea1t %U", ColorText.color(value + "", 16711680)));
			} else if (this.type == 28) {
				final byte value = dis.readByte();
				des.append(Formatter.format("Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 th\u00e0nh tr\u00ec %U", ColorText.color(value + "", 16711680)));
			} else if (this.type == 31) {
				des.append("Th\u00e0nh ch\u1ee7");
			}
			result = des.toString();
		} catch (Exception e) {
			result = null;
		} finally {
			Util.close(dis);
			Util.close(bis);
		}
		return result;
	}

	/**
	 * Acts only on type 2. A forward pass ignores other ids and adds `count` to the stored count.
	 * A reverse pass skips the id test and discards the old count. The full payload is rewritten
	 * in the same field order, and `data` is replaced only after every write succeeds; an
	 * `IOException` leaves it untouched.
	 */
	public final void advance(final int itemId, final int count, final boolean reverse, final StringBuffer log) {
		if (this.type != 2) {
			return;
		}
		final ByteArrayInputStream bis = new ByteArrayInputStream(this.data);
		final DataInputStream dis = new DataInputStream(bis);
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(bos);
		try {
			final int rid = dis.readShort();
			final String name = dis.readUTF();
			final byte requireCount = dis.readByte();
			final byte previousCount = dis.readByte();
			// a reverse pass stores a count of zero
			byte acceptCount = 0;
			if (!reverse) {
				// The id is read as a short and widened to int before comparing, so ids outside
				// the short range stored here never match.
				if (rid != itemId) {
					return;
				}
				// Caps the sum so it cannot wrap in a byte: a previous count of 120 plus 10 stores
				// 127, not a negative value.
				acceptCount = (byte) ((previousCount + count > Byte.MAX_VALUE) ? Byte.MAX_VALUE : (previousCount + count));
				if (log != null) {
					// The new count is coloured by whether it has reached the requirement.
					log.append(ColorText.color("Nhi\u1ec7m v\u1ee5: ", 16776960) + name + " " + ColorText.color(acceptCount + "", (acceptCount >= requireCount) ? 65280 : 16711680) + "/" + requireCount + "\n");
				}
			}
			// Writes back in the exact order `check` and `describe` read type 2, so those methods
			// keep decoding the updated record.
			dos.writeShort(rid);
			dos.writeUTF(name);
			dos.writeByte(requireCount);
			dos.writeByte(acceptCount);
			this.data = bos.toByteArray();
		} catch (IOException e) {
		} finally {
			Util.close(dis);
			Util.close(bis);
			Util.close(dos);
			Util.close(bos);
		}
	}

	/**
	 * Acts only on type 7 and needs a global player. It appends the live inventory count for
	 * `itemId` against the stored requirement, but only when the stored id matches. Any exception
	 * is swallowed, so the log is simply left unchanged.
	 */
	public final void appendProgress(final int itemId, final StringBuffer log) {
		if (this.type != 7) {
			return;
		}
		final Player2 main;
		if ((main = Game.player) == null) {
			return;
		}
		final ByteArrayInputStream bis = new ByteArrayInputStream(this.data);
		final DataInputStream dis = new DataInputStream(bis);
		try {
			final int rid = dis.readInt();
			final String itemName = dis.readUTF();
			final byte requireCount = dis.readByte();
			// The count is fetched before the id test; on a mismatch it is discarded unused.
			final int count = main.getItemCount(itemId);
			if (rid != itemId) {
				return;
			}
			log.append("  (" + ColorText.color(count + "", (count >= requireCount) ? 65280 : 16711680) + "/" + requireCount + ")");
		} catch (Exception e) {
		}
	}

	/**
	 * Exposes the raw type so callers can pick out, for example, the type 2 and type 7
	 * requirements that `advance` and `appendProgress` act on.
	 */
	public final byte getType() {
		return this.type;
	}
}
