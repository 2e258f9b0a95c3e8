/*
 * Holds rule rows loaded from a packet, each with a condition type and value, a name, two
 * candidate skills and an action type. selectTarget scans rows in order and stops at the first row
 * whose condition holds and whose chosen skill is not type 2, storing the target position that the
 * row's action yields in lastAction and the row name in the slot. selectFallbackTarget looks for
 * the first row giving a type-2 skill the slot can afford and use. Sides are the ranges 0 to
 * teamSize*2 and 20 to 34, chosen by Layout.isHomeSide.
 */
package game2;

import java.util.Vector;

public final class TargetRule {

	/**
	 * Read first by load; nothing in this class uses it.
	 */
	public short priority;
	private byte[] conditionTypes = null;
	private int[] conditionValues = null;
	private String[] targetNames = null;
	private Skill[] primaryTargets = null;
	private Skill[] secondaryTargets = null;
	private byte[] actionTypes = null;
	/**
	 * After selectTarget it holds a position, a range start when no unit qualifies, 100 for action
	 * 16, or -1 when nothing matched.
	 */
	public byte lastAction = 0;

	public final Skill selectTarget(final Layout layout, final ItemSlot slot) {
		if (this.conditionTypes == null || this.conditionTypes.length <= 0) {
			return null;
		}
		// Reset first, so a scan with no match leaves -1 and a null ruleName.
		this.lastAction = -1;
		slot.ruleName = null;
		for (int length = this.conditionTypes.length, i = 0; i < length; ++i) {
			Skill clone;
			// pickTarget runs only after the condition holds, so a failed condition consumes no
			// random draw; a passing row whose pick is null also ends the scan, returning null
			// with lastAction and ruleName set.
			if (this.checkCondition(layout, slot, i) && ((clone = this.pickTarget(layout, i)) == null || clone.type != 2)) {
				final int index = i;
				final Player2 target = slot;
				final Layout layout2 = layout;
				final TargetRule targetRule = this;
				byte lastAction;
				if(layout2==null || target==null || StringUtil.outOfRange(index, targetRule.actionTypes)) {
					lastAction = -1;
				}else {
				switch (targetRule.actionTypes[index]) {
				case 1: {
					// Actions 1 to 6 search 20 to 34 for a home-side unit and 0 to teamSize*2
					// otherwise; actions 7 to 10 do the reverse.
					lastAction = pickUnitByStat(layout2, target,(byte) 1, true);
					break;
				}
				case 2: {
					lastAction = pickUnitByStat(layout2, target,(byte) 2, true);
					break;
				}
				case 3: {
					lastAction = pickUnitByStat(layout2, target,(byte) 3, true);
					break;
				}
				case 4: {
					lastAction = pickUnitByStat(layout2, target,(byte) 4, true);
					break;
				}
				case 5: {
					lastAction = pickUnitByStat(layout2, target,(byte) 5, true);
					break;
				}
				case 6: {
					lastAction = pickUnitByStat(layout2, target,(byte) 6, true);
					break;
				}
				case 7: {
					lastAction = pickUnitByStat(layout2, target,(byte) 7, false);
					break;
				}
				case 8: {
					lastAction = pickUnitByStat(layout2, target,(byte) 8, false);
					break;
				}
				case 9: {
					lastAction = pickUnitByStat(layout2, target,(byte) 9, false);
					break;
				}
				case 10: {
					lastAction = pickUnitByStat(layout2, target,(byte)10, false);
					break;
				}
				case 11: {
					lastAction = pickUnitInRange(layout2, target, true);
					break;
				}
				case 12: {
					lastAction = pickUnitInRange(layout2, target, false);
					break;
				}
				case 13: {
					// Action 13 targets the unit itself.
					lastAction = target.position;
					break;
				}
				case 14: {
					final Layout l3 = layout2;
					int index2 = 0;
					final Player2 target2 = target;
					final Layout l4 = l3;
					final Layout l5 = l3;
					// Action 14 searches 0 to teamSize*2 for a home-side unit and 20 to 34
					// otherwise, keeping units that lack state 1 and are targetable; with none it
					// yields the range start.
					int n = l3.teamSize << 1;
					if (!Layout.isHomeSide(target2.position)) {
						index2 = 20;
						n = 34;
					}
					final byte[] array = new byte[34];
					int n2 = 0;
					int n3;
					for (int n4 = n, i2 = index2; i2 < n4; ++i2) {
						Player2 player2;
						if ((player2 = l3.getUnit(i2)) != null && !player2.hasState(1) && player2.isTargetable()) {
							n3 = n2;
							if (!StringUtil.outOfRange(n2, array)) {
								array[n2] = player2.position;
								n3 = n2 + 1;
							}else {
								n3 = n2;
							}
						}else {
							n3 = n2;
						}
						n2 = n3;
					}
					if (n2 <= 0) {
						lastAction = (byte)index2;
						break;
					}
					if (n2 == 1) {
						lastAction = array[0];
						break;
					}
					final int pick = l3.randomRange(0, n2 - 1);
					if (StringUtil.outOfRange(pick, array)) {
						lastAction = (byte)index2;
						break;
					}
					lastAction = array[pick];
					break;
				}
				case 15: {
					// Action 15 may pick any living unit in positions 0 to 33 other than the unit
					// itself.
					lastAction = pickNearbyUnit(layout2, target);
					break;
				}
				case 16: {
					// Action 16 yields the fixed value 100; unknown actions give -1.
					lastAction = 100;
					break;
				}
				default: {
					lastAction = -1;
					break;
				}
				}
				}
				targetRule.lastAction = lastAction;
				slot.ruleName = this.targetNames[i];
				return clone;
			}
		}
		return null;
	}

	public final Skill selectFallbackTarget(final Layout layout, final ItemSlot slot) {
		if (this.conditionTypes == null || this.conditionTypes.length <= 0) {
			return null;
		}
		slot.ruleName = null;
		for (int length = this.conditionTypes.length, i = 0; i < length; ++i) {
			Skill clone;
			// Checks run left to right: the pick must exist, be type 2, cost no more than stat 3
			// and pass canUse.
			if (this.checkCondition(layout, slot, i) && (clone = this.pickTarget(layout, i)) != null && clone.type == 2 && clone.cost <= slot.getStat(3) && clone.canUse(slot)) {
				slot.ruleName = this.targetNames[i];
				return clone;
			}
		}
		return null;
	}

	/**
	 * Evaluates the condition of row n; from and to default to 0 and teamSize*2, and unknown types
	 * are false.
	 */
	private boolean checkCondition(final Layout layout, final ItemSlot itemSlot, final int n) {
		// 判断命中条件
		int from = 0, to = layout.teamSize << 1;
		switch (conditionTypes[n]) {
		
		case 0: // always true
			return true;
		// Types 1 and 2 compare stat 2 as a whole percentage of stat 29: 30 of 120 gives 25, so a
		// value of 50 passes type 1 and fails type 2.
		case 1: {
			final int n2 = itemSlot.getStat(2) * 100 / itemSlot.getStat(29);
			return n2 < conditionValues[n];
		}
		case 2: {
			final int n3 = itemSlot.getStat(2) * 100 / itemSlot.getStat(29);
			return n3 > conditionValues[n];
		}
		// Type 3 is a chance test: a draw from layout.randomInt(100) must fall below the value.
		case 3: {
			final int h = layout.randomInt(100);
			return h < conditionValues[n];
		}
		case 4: {
			// Type 4 passes once layout.turn reaches the value.
			return conditionValues[n] <= layout.turn;
		}
		case 5: {
			// Type 5 counts units in 20 to 34 for a home-side unit and in 0 to teamSize*2
			// otherwise, while type 6 counts the reverse; each passes when the count is at least
			// the value.
			if (Layout.isHomeSide(itemSlot.position)) {
				from = 20;
				to = 34;
			}
			return conditionValues[n] <= layout.countUnits(from, to, false);
		}
		case 6: {
			if (!Layout.isHomeSide(itemSlot.position)) {
				from = 20;
				to = 34;
			}
			return conditionValues[n] <= layout.countUnits(from, to, false);
		}
		default: {
			return false;
		}
		}
	}

	/**
	 * Needs both skill arrays non-empty; when only one of row n's two skills is set it is
	 * returned, and when both are set the low bit of a random int picks one.
	 */
	private Skill pickTarget(final Layout layout, final int n) {
		if (this.primaryTargets == null || this.primaryTargets.length <= 0) {
			return null;
		}
		if (this.secondaryTargets == null || this.secondaryTargets.length <= 0) {
			return null;
		}
		final Skill skill = this.primaryTargets[n];
		final Skill skill2 = this.secondaryTargets[n];
		if (skill == null || skill2 == null) {
			return (skill != null) ? skill : skill2;
		}
		return ((layout.random.nextInt() & 0x1) == 0x0) ? skill : skill2;
	}

	/**
	 * Collects every living unit in positions 0 to 33 except the given unit's position and returns
	 * one at random, or 0 when none qualifies.
	 */
	public static byte pickNearbyUnit(final Layout layout, final Player2 player2) {
		final byte[] array = new byte[34];
		int n = 0;
		for (int i = 0; i < 34; ++i) {
			final Player2 unit;
			if (Layout.isAlive(unit = layout.getUnit(i)) && unit.position != player2.position && !StringUtil.outOfRange(n, array)) {
				array[n] = unit.position;
				++n;
			}
		}
		if (n <= 0) {
			return 0;
		}
		if (n == 1) {
			return array[0];
		}
		final int pick = layout.randomRange(0, n - 1);
		if (StringUtil.outOfRange(pick, array)) {
			return 0;
		}
		return array[pick];
	}

	/**
	 * Picks the living unit with the lowest or highest stat in a range: stat 63 for conditions 1
	 * and 2, stat 2 for 3, 4, 7 and 8, stat 31 for 5, 6, 9 and 10. Returns -1 when no unit in the
	 * range is alive.
	 */
	public static byte pickUnitByStat(final Layout layout, final Player2 player2,final int condition, final boolean attr) {
		final Layout layout2 = layout;
		int index = -1;
		int n3 = layout.teamSize << 1;
		int n2 = 0;
		if(attr) {
			if(Layout.isHomeSide(player2.position)) {
				n2 = 34-14;
				n3 = 34;
			}
		}else {
			if (!Layout.isHomeSide(player2.position)) {
				n2 = 34-14;
				n3 = 34;
			}
		}
		// -1 marks that there is no baseline yet; the first living unit sets it.
		int yt = -1;
		for (int i = n2; i < n3; ++i) {
			final Player2 player3 = layout2.getUnit(i);
			if (Layout.isAlive(player3)) {
				int xt=0;
				switch(condition) {
				case 1:
				case 2:
					xt=player3.getStat(63);
					break;
				case 3:
				case 4:
				case 7:
				case 8:
					xt=player3.getStat(2);
					break;
				case 5:
				case 6:
				case 9:
				case 10:
					xt=player3.getStat(31);
					break;
				}
				if(yt==-1) {
					index = i;
					yt=xt;
				}
				// odd conditions pick the lowest value, even ones the highest
				if((condition==1||condition==3||condition==5||condition==7||condition==9) && xt<yt) {
					index = i;
					yt=xt;
				}else if((condition==2||condition==4||condition==6||condition==8||condition==10) && xt>yt) {
					index = i;
					yt=xt;
				}
			}
		}
		return (byte)index;
	}

	/**
	 * Returns the position of a random living unit, using the same range choice as pickUnitByStat,
	 * or the range start when none is alive.
	 */
	public static byte pickUnitInRange(final Layout layout, final Player2 player2, final boolean attr) {
		final Layout layout2 = layout;
		int n3 = layout.teamSize << 1;
		int n2 = 0;
		if (attr) {
			if (Layout.isHomeSide(player2.position)) {
				n2 = 20;
				n3 = 34;
			}
		} else if (!Layout.isHomeSide(player2.position)) {
			n2 = 20;
			n3 = 34;
		}
		final byte[] array = new byte[34];
		int n4 = 0;
		for (int i = n2; i < n3; ++i) {
			final Player2 player3;
			if (Layout.isAlive(player3 = layout2.getUnit(i)) && !StringUtil.outOfRange(n4, array)) {
				array[n4] = player3.position;
				++n4;
			}
		}
		if (n4 <= 0) {
			return (byte) n2;
		}
		if (n4 == 1) {
			return array[0];
		}
		final int pick = layout.randomRange(0, n4 - 1);
		if (StringUtil.outOfRange(pick, array)) {
			return (byte) n2;
		}
		return array[pick];
	}

	/**
	 * Reads the priority and a row count byte, then for each row the condition type, condition
	 * value, name, two skills each given as a short and a byte for findEntryByPos, and the action
	 * type. Java evaluates arguments left to right, so each short is read before its byte.
	 */
	public static TargetRule load(final Packet packet, final Vector vector) {
		final TargetRule targetRule;
		(targetRule = new TargetRule()).priority = packet.readShort();
		final byte count = packet.readByte();
		targetRule.conditionTypes = new byte[count];
		targetRule.conditionValues = new int[count];
		targetRule.targetNames = new String[count];
		targetRule.primaryTargets = new Skill[count];
		targetRule.secondaryTargets = new Skill[count];
		targetRule.actionTypes = new byte[count];
		for (int i = 0; i < count; ++i) {
			targetRule.conditionTypes[i] = packet.readByte();
			targetRule.conditionValues[i] = packet.readInt();
			targetRule.targetNames[i] = packet.readString();
			targetRule.primaryTargets[i] = AccountManager.findEntryByPos(vector, packet.readShort(), packet.readByte());
			targetRule.secondaryTargets[i] = AccountManager.findEntryByPos(vector, packet.readShort(), packet.readByte());
			targetRule.actionTypes[i] = packet.readByte();
		}
		return targetRule;
	}

}
