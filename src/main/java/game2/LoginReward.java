/*
 * Fetches the login-reward table from the server and turns it into a tree of LoginReward objects.
 * fetchLoginReward sends request 11071 and waits for the reply. A negative status shows the
 * server's error text and yields null. Otherwise it builds a root object holding rewardCount and
 * one child per tier, each parsed by readNode. readNode reads a tier's level, day count and flags,
 * then either its items or its leaf and silver amounts. describe turns one tier into display text.
 */
package game2;

import java.util.Vector;

public final class LoginReward {

	public int level;

	public int loginDays;

	public boolean available;

	private boolean alreadyReceived;

	public int itemCount;

	public Vector itemList;

	public int leafCount;

	public int silverCount;

	public Vector children;

	public int rewardCount;

	/**
	 * Returns null in three cases: the send fails, no current packet is available, or the status
	 * short is negative.
	 */
	public static LoginReward fetchLoginReward() {
		Packet pp = new Packet(11071);
		if (!PacketFactory.sendAndWait(pp)) return null;

		pp = PacketFactory.getCurrent();
		if (pp == null) return null;
		LoginReward stat = new LoginReward();

		short state = pp.readShort();
		if (state < 0) {
			Dialog2.createError(pp.readString());
			pp = null;
			return null;
		}

		int len = pp.readInt();
		// When len is zero or negative, children stays null and rewardCount stays 0, so callers
		// must check children before iterating.
		if (len > 0) {
			stat.rewardCount = pp.readInt();

			// count is a signed byte, so a value above 127 reads as negative and no children are
			// parsed.
			byte count = pp.readByte();
			stat.children = new Vector();
			LoginReward lst;
			for (int i=0; i<count; i++) {
				lst = readNode(pp);
				if (lst != null) {
					stat.children.addElement(lst);
				}
			}
		}

		pp = null;

		return stat;
	}

	/**
	 * Fields are read in fixed wire order: byte level, int days, two booleans, byte item count,
	 * then either the items or two ints. Reading in any other order desynchronises the rest of the
	 * packet.
	 */
	private static LoginReward readNode(Packet pk) {
		if (pk == null) return null;

		LoginReward lst = new LoginReward();
		boolean hasData;

		byte lv = pk.readByte();
		int lg = pk.readInt();
		boolean isA = pk.readBoolean();
		boolean isReceived = pk.readBoolean();

		lst.level = lv;
		lst.loginDays = lg;
		lst.available = isA;
		lst.alreadyReceived = isReceived;

		byte count = pk.readByte();
		lst.itemList = new Vector();
		lst.itemCount = count;

		// without items the reward is paid in leaves and silver
		if (count > 0) {
			for (int i=0; i<count; i++) {
				// Each item slot has its own presence flag and empty slots are skipped, so
				// itemList.size() can be smaller than itemCount.
				hasData = pk.readBoolean();
				if (hasData) {
					Item2 obj = readItem(pk);
					if (obj != null) lst.itemList.addElement(obj);
				}
			}
		} else {
			int acc = pk.readInt();
			int cp = pk.readInt();

			lst.leafCount = acc;
			lst.silverCount = cp;
		}

		return lst;
	}

	private static Item2 readItem(Packet pk) {
		if (pk == null) return null;
		Item2 obj = new Item2();
		// Any exception from decodeDetail is ignored and the category short is still read, so an
		// item is returned even if decoding stopped part way.
		try {
			Item2.decodeDetail(obj, pk);

			obj.durability = obj.baseStat;
		    } catch (Exception e) {}
		
		obj.category = pk.readShort();
		return obj;
	}

	/**
	 * Needs a non-null itemList, which only readNode sets, so it applies to child tiers and not to
	 * the root. Example: level 10, loginDays 3, no items, leafCount 50, silverCount 0 gives s as
	 * "50" plus the leaf suffix, which fills the third %U.
	 */
	public final String describe() {
		String s = "";

		Item2 obj;
		for (int i=0; i<this.itemList.size(); i++) {
			obj = (Item2)this.itemList.elementAt(i);
			 s += obj.getShortText();
		}

		if (this.itemList.size() <= 0) {
			if (this.leafCount > 0) s += this.leafCount+"L\u00e1";
			if (this.silverCount > 0) s += this.silverCount+"B\u1ea1c";
		}
		String text = GameUtil.formatArgs(
			"T\u1edbi c\u1ea5p %U, li\u00ean t\u1ee5c \u0111\u0103ng nh\u1eadp %U ng\u00e0y,\n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c %U", new String[]{this.level+"", this.loginDays+"", s});
		
		// Received tiers get a second line: GameStrings text 211 with loginDays filled in, then a
		// coloured marker.
		if (this.alreadyReceived) {
			String ex = new StringBuffer().append("(/cff0000\u0110\u00e3 nh\u1eadn ").append("/p)").toString();
			text += "\n"+GameUtil.fillPlaceholder(GameStrings.getText(211), this.loginDays+"")+ex;
		}

		return text;
	}
}
