/*
 * Fetches the player's login reward table from the server and turns each reward tier into display
 * text. fetchRewards sends request 11071, waits for the reply and reads a root node holding a
 * group id and a list of child tiers. Each child is read in a fixed wire order by readNode. A tier
 * carries either a list of item cards, each read by readItem, or plain gold and silver amounts.
 * buildDescription then renders one tier into a formatted line.
 */
package unnamed;

import java.util.Vector;

public final class LoginReward {
    public int groupId;
    public int childCount;
    public int level;
    public int loginDays;
    public int gold;
    public int silver;
    public boolean claimed;
    private boolean showNote;
    public Vector children;
    public Vector items;

    /**
     * Returns null when sending fails, when no response is available, or when the error code is
     * negative. Otherwise it returns a root whose children are the tiers. If rewardCount is zero
     * or less, the root comes back with groupId 0 and children still null, so callers must check
     * children before iterating.
     */
    public static LoginReward fetchRewards() {
	Packet request = new Packet(11071);
	if(!PacketBuilder.sendAndWait(request)) {
	    return null;
	}
	Packet response = PacketBuilder.getCurrentRequest();
	if(response == null) {
	    return null;
	}
	LoginReward root = new LoginReward();
	short errorCode = response.readShort();
	// A negative code means the body holds a message string instead of reward data, and that
	// message is shown in a help window.
	if(errorCode < 0) {
	    String errorMsg = response.readString();
	    MenuScreen.createHelpWindow(errorMsg);
	    return null;
	}
	int rewardCount = response.readInt();
	if(rewardCount > 0) {
	    root.groupId = response.readInt();
	    byte childTotal = response.readByte();
	    root.children = new Vector();
	    for(int i = 0; i < childTotal; i++) {
		LoginReward child = readNode(response);
		if(child != null) {
		    root.children.addElement(child);
		}
	    }
	}
	return root;
    }

    /**
     * Fields must be read in exactly this order because each read advances the packet: level byte,
     * days int, claimed flag, hint flag, then the item count byte.
     */
    private static LoginReward readNode(Packet in) {
	if(in == null) {
	    return null;
	}
	LoginReward reward = new LoginReward();
	byte rewardLevel = in.readByte();
	int streakDays = in.readInt();
	boolean isClaimed = in.readBoolean();
	boolean showHint = in.readBoolean();
	reward.level = rewardLevel;
	reward.loginDays = streakDays;
	reward.claimed = isClaimed;
	reward.showNote = showHint;
	byte itemCount = in.readByte();
	reward.items = new Vector();
	// childCount stores the item count from the wire, not the number of items kept, since empty
	// slots are skipped below.
	reward.childCount = itemCount;
	// Either a list of items or a plain gold/silver reward
	if(itemCount > 0) {
	    for(int j = 0; j < itemCount; j++) {
		// Each slot starts with a presence flag. When it is false no card bytes follow, so nothing
		// more is read for that slot.
		boolean hasExtra = in.readBoolean();
		if(hasExtra) {
		    Card item = readItem(in);
		    if(item != null) {
			reward.items.addElement(item);
		    }
		}
	    }
	} else {
	    int goldReward = in.readInt();
	    int silverReward = in.readInt();
	    reward.gold = goldReward;
	    reward.silver = silverReward;
	}
	return reward;
    }

    private static Card readItem(Packet in) {
	if(in == null) {
	    return null;
	}
	Card card = new Card();
	try {
	    Card.decodeDetail(card, in);
	    card.durability = card.hpBonus;
	} catch(Exception e) {
	}
	// The rank short follows the card detail block in the stream and is read even when decoding
	// threw.
	card.rank = in.readShort();
	return card;
    }

    /**
     * Item lines are concatenated first. Gold and silver are appended only when there are no
     * items, and a zero amount is left out. The three values fill the %U placeholders in order,
     * for example level 10, 3 days and gold 500 give "10", "3" and "500" followed by the gold
     * suffix.
     */
    public final String buildDescription() {
	String itemList = "";
	for(int i = 0; i < this.items.size(); i++) {
	    Card newCard = (Card)this.items.elementAt(i);
	    itemList = itemList + newCard.getLine();
	}
	if(this.items.size() <= 0) {
	    if(this.gold > 0) {
		itemList = itemList + this.gold + "L\u00e1";
	    }
	    if(this.silver > 0) {
		itemList = itemList + this.silver + "B\u1ea1c";
	    }
	}
	String[] replacements = new String[] {
	    this.level + "",
	    this.loginDays + "",
	    itemList
	};
	String result = GameUtils.fillPlaceholders("T\u1edbi c\u1ea5p %U, li\u00ean t\u1ee5c \u0111\u0103ng nh\u1eadp %U ng\u00e0y,\n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c %U", replacements);
	// When the hint flag is set, a second line is added from text table entry 211 with loginDays
	// filled in, followed by a coloured marker.
	if(this.showNote) {
	    result = result + "\n" + GameUtils.fillPlaceholder(TextTable.getText(211), this.loginDays + "") + "(/cff0000\u0110\u00e3 nh\u1eadn /p)";
	}
	return result;
    }
}
