/*
 * Models a unit action as a small tagged record, where kind decides what the byte and int fields
 * mean and how they are read. Factory methods build kinds 1, 14, 15, 80 and 81 for execution and
 * kinds 31 to 34 as data records, and fromBytes decodes a leading kind byte before readFrom fills
 * the rest, recursing into children for kind 31. execute is meant to be called repeatedly, and
 * each kind sets flag 2 when it is done. Kind 14 drives a list of kind-15 slide children one
 * cursor position at a time, and the resolved MapObject is cached in unit between calls.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Action {
	public int kind;
	/**
	 * Bit 2 marks the action finished, which is what a kind-14 parent polls before moving its
	 * cursor; bit 4 marks that a kind-15 slide has done its one-time setup.
	 */
	private int flags;
	public byte direction;
	/**
	 * Holds the target cell Y for kinds 1 and 14, the per-tick step for kind 15, and dy for kind
	 * 80.
	 */
	public byte amount;
	private byte variant;
	public int targetId;
	/**
	 * For kind 14 a value of 1 (set by markReady) makes the walk stop short and interact, for kind
	 * 80 it is the key passed to findUnit, and for kinds 33 and 34 it is an unsigned 16-bit field.
	 */
	public int ready;
	/**
	 * Number of ticks a slide lasts, computed once as 24 / step.
	 */
	private int maxProgress;
	/**
	 * In kind 14, 0 means the path is not built yet; in kind 15 it counts ticks; in kinds 33 and
	 * 34 it holds the bit mask that decides which fields readFrom reads.
	 */
	public int progress;
	public byte[] data;
	/**
	 * Index of the current child in a kind-14 walk; it starts at 0 because the constructor leaves
	 * it unset.
	 */
	private int cursor;
	public Action[] children;
	public int pendingId;
	private MapObject unit;
	static {
		Static.regClass(15);
		Action.cinitclone();
	}

	// the boolean is not used: the flag is always set
	private void setFlag(int mask, boolean flag0) {
		this.flags &= ~mask;
		this.flags |= mask;
	}

	public final boolean hasFlag(int mask) {
		return (this.flags & mask) != 0;
	}

	public final void setChildren(Action[] children) {
		this.children = children;
	}

	/**
	 * Only kind is set here; every other field starts at zero or null, which the kind-14 and
	 * kind-15 logic relies on to detect their first call.
	 */
	private Action(int type) {
		kind = 0;
		pendingId = 0;
		kind = type;
	}

	public final void execute() {
		switch (kind) {
			case 1: {
				// Finishes in a single call, marking itself done before handing the move to the
				// dispatcher.
				final Action self = this;
				final int id = targetId;
				final byte cellX = self.direction;
				final byte cellY = self.amount;
				self.setFlag(
					2,
					true);
				ActionDispatcher2
					.moveTo(
						id,
						cellX,
						cellY);
				return;
			}

			case 14: {
				final Action self = this;
				final byte cellX = direction;
				final byte cellY = self.amount;
				final int n = targetId;
				// The first call resolves the unit through lookup kind 3 and plans the path;
				// progress is set to 1 afterwards so planning happens only once.
				if (self.progress == 0) {
					final byte lookupKind = 3;
					final int unitKind = n;
					self.unit = findUnit(unitKind, 0, lookupKind);
					// No finished flag is set here, so a missing unit makes the action retry on
					// the next call instead of ending.
					if (self.unit == null) {
						return;
					}
					if (self.unit.isRemoved()) {
						self.setFlag(
							2,
							true);
						return;
					} else if (GameCanvas.state == 31) {
						self.unit.setStateFlag(
							true,
							1);
						self.unit.setCellPosition(
							cellX,
							cellY);
						self.setFlag(
							2,
							true);
						return;
					} else {
						int stepCount;
						final Vector path = ActionDispatcher2
							.findPath(self.unit
								.getCellX(),
							self.unit
								.getCellY(),
							cellX,
							cellY,
							false);
						final int size = path.size();
						// When ready, the last path step is dropped so the unit stops one cell
						// before the target; for example, a 3-step path becomes 2 slides.
						if (self.isReady()) {
							stepCount = size - 1;
						} else {
							stepCount = size;
						}
						// With no steps left, a ready action interacts with any object on the
						// target cell at once, and otherwise the unit is snapped onto the cell.
						if (stepCount <= 0) {
							self.unit.setStateFlag(
								true,
								1);
							if (self.isReady()) {
								Quest2 target;
								if ((target = ActionDispatcher2.findObjectAtCell(
									cellX,
									cellY)) != null) {
									Quest2
										.tryInteract(
											target);
								}
							} else {
								self.unit.setCellPosition(
									cellX,
									cellY);
							}
							self.setFlag(
								2,
								true);
							return;
						} else {
							self.children = new Action[stepCount];
							for (int i = 0; i < stepCount; ++i) {
								// Each path entry is a Byte direction, and step 6 gives 24 / 6 = 4
								// ticks per cell; the unit's own type is used as the lookup kind.
								final Action action = createSlide(
									n,
									((Byte) path.elementAt(i))
										.byteValue(),
									(byte) 6,
									self.unit.getType());
								self.children[i] = action;
							}
							self.progress = 1;
						}
					}
				}
				final Action self2;
				// The walk is finished when there are no children or the cursor has left the
				// array.
				final boolean finished = (self2 = self).children == null || self2.cursor < 0 || self2.cursor >= self2.children.length;
				if (finished) {
					self2.setFlag(
						2,
						true);
					Quest2 cell2Obj;
					if (self2.isReady() && (cell2Obj = ActionDispatcher2
						.findObjectAtCell(
							cellX,
							cellY)) != null) {
						Quest2
							.tryInteract(
								cell2Obj);
					}
				} else {
					// Null children are skipped without being run.
					if (self2.children[self2.cursor] == null) {
						final Action action2 = self2;
						final int progress = action2.cursor;
						action2.cursor = progress + 1;
					} else {
						// The child runs one tick, and the cursor moves on only after the child
						// sets flag 2, so each slide completes before the next one starts.
						self2.children[self2.cursor]
							.execute();
						if (self2.children[self2.cursor]
							.hasFlag(2)) {
							final Action action2 = self2;
							final int progress = action2.cursor;
							action2.cursor = progress + 1;
						}
					}
				}
				return;
			}

			case 15: {
				final Action self = this;
				final byte dir = direction;
				final byte step = self.amount;
				final byte actorKind = self.variant;
				final int actorId = targetId;
				// Setup runs only on the first call, guarded by flag 4.
				if (!self.hasFlag(4)) {
					final byte n = actorKind;
					final int id = actorId;
					self.unit = findUnit(id,
						0, n);
					// Unlike kind 14, a missing unit ends the slide immediately.
					if (self.unit == null) {
						self.setFlag(
							2,
							true);
						return;
					}
					// For example, step 6 gives 4 ticks and step 5 gives 4 ticks (24 / 5
					// truncates), so the total displacement is 24 or 20 units respectively.
					self.maxProgress = 24 / step;
					if (self.unit.getAiMode() != dir) {
						self.unit.setAiMode(dir);
					}
					self.unit.updateSpriteFlag(true);
					self.setFlag(
						4,
						true);
				}
				final MapObject actor;
				final short i = (short) step;
				// Direction codes map as 0 to +x, 1 to -x, 2 to +y, 3 to -y, 4 to -x-y, 5 to -x+y,
				// 6 to +x-y and 7 to +x+y; any other value moves nothing but still uses up ticks.
				switch (dir) {
					case 0:
						(actor = unit).moveBy(
							i,
							0);
						break;

					case 1:
						(actor = unit).moveBy(
							-i,
							0);
						break;

					case 6:
						(actor = unit).moveBy(
							i,
							-i);
						break;

					case 7:
						(actor = unit).moveBy(
							i,
							i);
						break;

					case 5:
						(actor = unit).moveBy(
							-i,
							i);
						break;

					case 4:
						(actor = unit).moveBy(
							-i,
							-i);
						break;

					case 2:
						(actor = unit).moveBy(
							0,
							i);
						break;

					case 3:
						(actor = unit).moveBy(
							0,
							-i);
						break;
				}
				final Action action3;
				(action3 = self).progress++;
				// After the last tick the unit's state flag is set and the slide reports itself
				// finished.
				if (action3.progress >= maxProgress) {
					self.unit.setStateFlag(
						true,
						1);
					self.setFlag(
						2,
						true);
				}
				return;
			}

			case 80: {
				final Action self = this;
				final byte dx = direction;
				final byte dy = self.amount;
				final byte actorKind2 = self.variant;
				final int actorId2 = targetId;
				final int arenaId = self.ready;
				// Marked finished before the lookup, so this kind ends after one call whether or
				// not the unit is found.
				self.setFlag(
					2,
					true);
				self.unit = findUnit(
					actorId2,
					arenaId,
					actorKind2);
				if (self.unit == null) {
					return;
				}
				final byte facing;
				// The facing is derived from the dx and dy vector, and the unit is moved by the
				// whole vector in a single step.
				if (self.unit
					.getAiMode() != (facing = PathController
						.getDirection(
							dx,
							dy,
							false))) {
					self.unit.setAiMode(facing);
				}
				self.unit.updateSpriteFlag(true);
				self.unit.moveBy(
					dx,
					dy);
				self.unit.setStateFlag(
					true,
					1);
				return;
			}

			case 81: {
				final Action self = this;
				self.setFlag(
					2,
					true);
				// Ends at once, only copying targetId into pendingId.
				self.pendingId = self.targetId;
				return;
			}
		}
	}

	/**
	 * Lookup kind 3 finds the session by id, 1 finds an object by id, 4 finds the session's pet,
	 * and 5 finds a child of the session by key; any other kind, or a missing session, gives null.
	 */
	private static MapObject findUnit(
		int id,
		int key,
		byte lookupKind) {
		MapObject found = null;
		switch (lookupKind) {
			case 3: {
				found = ActionDispatcher2
					.getSession(id);
				break;
			}

			case 1: {
				found = ActionDispatcher2
					.findObjectById(
						id,
						false);
				break;
			}

			case 4: {
				final MapObject session;
				if ((session = ActionDispatcher2
					.getSession(id)) != null) {
					found = session.getPet();
				}
				break;
			}

			case 5: {
				final MapObject session;
				if ((session = ActionDispatcher2
					.getSession(id)) != null) {
					found = session.findChildByKey(key);
				}
				break;
			}
		}
		return found;
	}

	public static Action createPause(int id) {
		final Action action = new Action(81);
		action.targetId = id;
		return action;
	}

	public static Action createMove(
		int id,
		int cellX, int cellY) {
		final Action action = new Action(1);
		action.targetId = id;
		// Cell coordinates are narrowed to byte, so values above 127 wrap to negative numbers.
		action.direction = (byte) cellX;
		action.amount = (byte) cellY;
		return action;
	}

	public static Action createSlide(
		int id,
		byte dir,
		byte step, byte lookupKind) {
		final Action action = new Action(15);
		action.amount = step;
		action.direction = dir;
		action.variant = lookupKind;
		action.targetId = id;
		return action;
	}

	public static Action createTimed(
		int id,
		int dx,
		int dy,
		byte lookupKind) {
		// Same as createAttack with key 0.
		return createAttack(id, dx,
			dy, lookupKind, 0);
	}

	public static Action createAttack(
		int id,
		int dx,
		int dy,
		byte lookupKind,
		int key) {
		final Action action = new Action(80);
		action.direction = (byte) dx;
		action.amount = (byte) dy;
		action.variant = lookupKind;
		action.targetId = id;
		// The key is stored in ready and is only used when lookupKind is 5.
		action.ready = key;
		return action;
	}

	public static Action createWait(
		int id,
		int cellX, int cellY) {
		// The path is not planned here; it is computed on the first execute call.
		final Action action = new Action(14);
		action.direction = (byte) cellX;
		action.amount = (byte) cellY;
		action.targetId = id;
		return action;
	}

	/**
	 * Only affects kind 14, making the walk stop next to the target and interact with it.
	 */
	public final void markReady() {
		ready = 1;
	}

	private boolean isReady() {
		return ready == 1;
	}

	public static Action createPacket(
		int header,
		int subType,
		byte optionalByte,
		byte byteA,
		int byteB, int shortValue,
		int optionalShort, String optionalText) {
		final Action action = new Action(31);
		action.direction = (byte) header;
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(
			byteArrayOutputStream);
		try {
			dataOutputStream.writeByte(subType);
			int bitPacked = 0;
			// The mask byte records which optional values follow, and each write below uses the
			// same mask test, so a reader can tell which fields are absent; with no optional
			// values, six bytes are written.
			if (optionalByte >= 0) {
				bitPacked = MathUtil.setBit(
					true,
					1, 0);
			}
			if (optionalShort > 0) {
				bitPacked = MathUtil.setBit(
					true,
					4, bitPacked);
			}
			if (optionalText != null) {
				bitPacked = MathUtil.setBit(
					true,
					2, bitPacked);
			}
			dataOutputStream.writeByte(bitPacked);
			if (MathUtil.hasBit(1, bitPacked)) {
				dataOutputStream.writeByte(optionalByte);
			}
			dataOutputStream.writeByte(byteA);
			dataOutputStream.writeByte(byteB);
			dataOutputStream.writeShort(shortValue);
			if (MathUtil.hasBit(4, bitPacked)) {
				dataOutputStream.writeShort(optionalShort);
			}
			if (MathUtil.hasBit(2, bitPacked)) {
				dataOutputStream.writeUTF(optionalText);
			}
			action.data = byteArrayOutputStream
				.toByteArray();
			return action;
		} catch (Exception ex) {
			// Any write failure yields null rather than a partly filled action.
			return null;
		} finally {
			// Both streams are closed on success and on failure.
			MathUtil.closeQuietly(byteArrayOutputStream);
			MathUtil.closeQuietly(dataOutputStream);
		}
	}

	public static Action createFlag(
		int value,
		byte extra) {
		// Stored as kind 32 with amount fixed at 1, matching the two bytes readFrom reads for this
		// kind.
		final Action action = new Action(32);
		action.direction = (byte) value;
		action.amount = 1;
		return action;
	}

	public static Action createFrame(
		int type,
		int id, int progress,
		int ready) {
		return createFrameFull(
			false,
			type, id, progress,
			ready);
	}

	public static Action createFrameFull(
		boolean alternate,
		int type,
		int id, int progress,
		int ready) {
		final Action action = new Action(33);
		// The alternate flag only switches the kind from 33 to 34; both are read the same way.
		if (alternate) {
			action.kind = 34;
		}
		action.direction = (byte) type;
		action.progress = progress;
		action.targetId = id;
		action.ready = ready;
		return action;
	}

	private void readFrom(DataInputStream in) throws IOException {
		short length;
		switch (kind) {
			// Reads a header byte, a short length, and that many data bytes (skipped when the
			// length is zero or less), then a child count and each child as its kind byte followed
			// by its own fields.
			case 31: {
				final DataInputStream dis = in;
				final Action self = this;
				direction = dis.readByte();
				if ((length = dis.readShort()) > 0) {
					self.data = new byte[length];
					dis.readFully(self.data);
				}
				int len;
				if ((len = dis.readByte()) > 0) {
					int index = 0;
					self.children = new Action[len];
					for (; index < len; index++) {
						(self.children[index] = new Action(
							dis.readByte()))
							.readFrom(dis);
					}
				}
				return;
			}

			case 32: {
				direction = in.readByte();
				amount = in.readByte();
				return;
			}

			case 33:
			case 34: {
				final DataInputStream dis = in;
				final Action self = this;
				direction = in.readByte();
				progress = dis.readShort();
				// The highest present bit picks the width of targetId (8192 for int, 4096 for
				// short, 2048 for byte), and with none of these set it stays 0; for example, a
				// mask of 4096|1024 reads a short id and then ready.
				if (BattleState.hasBit(self.progress, 8192)) {
					self.targetId = dis.readInt();
				} else if (BattleState.hasBit(self.progress, 4096)) {
					self.targetId = dis.readShort();
				} else if (BattleState.hasBit(self.progress, 2048)) {
					self.targetId = dis.readByte();
				}
				if (BattleState.hasBit(self.progress, 1024)) {
					// Masking with 0xFFFF keeps ready unsigned, so 0xFFFF reads as 65535 instead
					// of -1.
					self.ready = (dis.readShort() & 0xFFFF);
				}
				return;
			}
		}
	}

	public static Action fromBytes(byte[] bytes) {
		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
			bytes);
		final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			final Action action;
			(action = new Action(dataInputStream.readByte())).readFrom(dataInputStream);
			return action;
		} catch (Exception ex) {
			return null;
		} finally {
			MathUtil.closeQuietly(byteArrayInputStream);
			MathUtil.closeQuietly(dataInputStream);
		}
	}

	public static void removeByKind(Vector list, int kind) {
		if (list == null) {
			return;
		}
		int index;
		if ((index = list.size()) == 0) {
			return;
		}
		// Walks from the end so that removals do not shift entries that have not been visited yet;
		// null entries are skipped.
		index--;
		for (; index >= 0; index--) {
			Action item;
			if ((item = (Action) list.elementAt(index)) != null && item.kind == kind) {
				list.removeElement(item);
			}
		}
	}

	public static void cinitclone() {
		{
			final byte[] array = new byte[1];
			final int n = 0;
			array[n] = 0;
		}
	}

	public static void clears() {}
}
