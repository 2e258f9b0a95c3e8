/*
 * Requests the login-reward list with packet 11071 and decodes the reply into one LoginReward that
 * acts as a container, whose rewards vector holds further LoginReward objects used as entries.
 * fetch reads the header and entry count, readEntry decodes each entry, and readItem decodes each
 * item inside it. An entry carries either a list of items or, when its declared item count is zero
 * or less, a gold count and a bag count. buildText turns one entry into display text from its
 * level, login days and rewards.
 */
package game3;

import java.util.Vector;

public final class LoginReward {
    public boolean received;
    public Vector rewards;
    public int loginDays;
    public int level;
    public Vector entries;
    public boolean claimable;
    public int groupCount;
    public int itemCount;
    public int goldCount;
    public int bagCount;

    public static LoginReward fetch() {
        if (!PacketFactory.sendSimple(new Packet(11071))) {
            return null;
        }
        Packet pk;
        if ((pk = PacketFactory.getCurrentRequest()) == null) {
            return null;
        }

        LoginReward cr = new LoginReward();
        short code;
        // A negative status short means failure: the string that follows is shown in an error
        // window and null is returned. Zero or higher continues.
        if ((code = pk.readShort()) < 0) {
            Screen.createErrorWindow(pk.readString());
            return null;
        }

        int t;
        // The reward list is present only when this int is positive; otherwise the container is
        // returned with rewards null and groupCount 0.
        if ((t = pk.readInt()) > 0) {
            cr.groupCount = pk.readInt();
            // The count is a signed byte, so at most 127 entries are read, and a negative value
            // reads none.
            byte count = pk.readByte();
            cr.rewards = new Vector();
            for (int i = 0; i < count; i++) {
                LoginReward pw;
                if ((pw = readEntry(pk)) != null) {
                    cr.rewards.addElement(pw);
                }
            }
        }
        return cr;
    }

    private static LoginReward readEntry(Packet pk) {
        if (pk == null) {
            return null;
        }
        LoginReward cpe = new LoginReward();
        byte type = pk.readByte();
        int days = pk.readInt();
        boolean claimable = pk.readBoolean();
        boolean received = pk.readBoolean();
        cpe.level = type;
        cpe.loginDays = days;
        cpe.claimable = claimable;
        cpe.received = received;

        // When this count is zero or less, two ints (gold, then bag) follow instead of item slots.
        // itemCount keeps the declared count even when some slots are empty.
        byte count = pk.readByte();
        cpe.entries = new Vector();
        cpe.itemCount = count;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                boolean exists;
                Item3 it;
                // Each slot starts with a presence flag, and item data is read only when it is
                // true. An empty slot takes up one boolean.
                if ((exists = pk.readBoolean()) && (it = readItem(pk)) != null) {
                    cpe.entries.addElement(it);
                }
            }
        } else {
            int gold = pk.readInt();
            int bag = pk.readInt();
            cpe.goldCount = gold;
            cpe.bagCount = bag;
        }
        return cpe;
    }

    private static Item3 readItem(Packet pk) {
        if (pk == null) {
            return null;
        }
        Item3 at = new Item3();
        // Exceptions from decodeDetails are swallowed, and the trailing grade short is read either
        // way.
        try {
            Item3.decodeDetails(at, pk);
            at.durability = at.price;
        } catch (Exception e) {
        }
        at.grade = pk.readShort();
        return at;
    }

    /**
     * Uses entries, so it expects an entry built by readEntry; the container returned by fetch
     * leaves entries null.
     */
    public final String buildText() {
        String rewardsText = "";
        for (int i = 0; i < this.entries.size(); i++) {
            Item3 r = (Item3) this.entries.elementAt(i);
            rewardsText = rewardsText + r.getShortDescription();
        }

        // Gold and bag amounts are added only when there are no items. For example, entries empty,
        // goldCount 500 and bagCount 0 appends just 500 and its suffix.
        if (this.entries.size() <= 0) {
            if (this.goldCount > 0) {
                rewardsText = rewardsText + goldCount + "L\u00e1";
            }
            if (this.bagCount > 0) {
                rewardsText = rewardsText + bagCount + "B\u1ea1c";
            }
        }

        String ct = "T\u1edbi c\u1ea5p %U, li\u00ean t\u1ee5c \u0111\u0103ng nh\u1eadp %U ng\u00e0y,\n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c %U";
        // Fills the three %U placeholders in order: level, loginDays, then the reward text.
        String[] args = {this.level + "", this.loginDays + "", rewardsText};
        ct = ScreenUtil.formatArgs(ct, args);
        // A claimed entry gets a second line from text-table entry 211 with loginDays filled in,
        // plus a colour-tagged suffix.
        if (this.received) {
            ct = ct + "\n" + ScreenUtil.fillPlaceholder(TextTables.getText(211), this.loginDays + "") + "(/cff0000\u0110\u00e3 nh\u1eadn /p)";
        }
        return ct;
    }
}
