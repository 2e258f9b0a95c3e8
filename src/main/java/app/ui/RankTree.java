package app.ui;

import java.util.Vector;

/**
 * Reward tiers received from the server. Each node holds
 * either reward items or two currency amounts.
 */
public final class RankTree {

    /** Level shown in the description. */
    public int kind;

    /** Day count shown in the description. */
    public int score;

    /** Flag read from the server. */
    public boolean active;

    /** Value read for the root node. */
    public int totalCount;

    /** First currency amount, used when there are no items. */
    public int primaryCount;

    /** Second currency amount, used when there are no items. */
    public int secondaryCount;

    /** When set, a claimed note is added to the description. */
    private boolean flagged;

    /** Item count as sent by the server. */
    public int itemCount;

    /** Child entries (root node only). */
    public Vector subEntries;

    /** Reward items. */
    public Vector items;

    /**
     * Requests the reward tree from the server.
     */
    public static RankTree readTree() {
        Packet as1;
        if (!PacketFactory.sendWithTimeout(as1 = new Packet(11071))) {
            return null;
        }
        Packet as2;
        if ((as2 = PacketFactory.getCurrent()) == null) {
            return null;
        }
        RankTree tree = new RankTree();
        short code;
        // A negative code means an error: the message is shown and null returned.
        if ((code = as2.readShort()) < 0) {
            MenuScreen.showError(as2.readString());
            return null;
        }
        int h;
        // Nodes are only read when the following count is positive; otherwise the tree has no
        // subEntries.
        if ((h = as2.readInt()) > 0) {
            tree.totalCount = as2.readInt();
            byte e = as2.readByte();
            tree.subEntries = new Vector();
            for (int i = 0; i < e; i++) {
                RankTree node;
                if ((node = readNode(as2)) != null) {
                    tree.subEntries.addElement(node);
                }
            }
        }
        return tree;
    }

    /**
     * Reads a single node from the stream.
     */
    private static RankTree readNode(Packet as1) {
        if (as1 == null) {
            return null;
        }
        RankTree node = new RankTree();
        byte e = as1.readByte();
        int h = as1.readInt();
        boolean d = as1.readBoolean();
        boolean d1 = as1.readBoolean();
        node.kind = e;
        node.score = h;
        node.active = d;
        node.flagged = d1;
        byte e1 = as1.readByte();
        node.items = new Vector();
        node.itemCount = e1;
        // A node holds either items, each preceded by a presence flag, or two currency amounts,
        // never both on the stream.
        if (e1 > 0) {
            for (int i = 0; i < e1; i++) {
                boolean d2;
                GameItem dm1;
                if ((d2 = as1.readBoolean()) && (dm1 = readItem(as1)) != null) {
                    node.items.addElement(dm1);
                }
            }
        } else {
            int h1 = as1.readInt();
            int h2 = as1.readInt();
            node.primaryCount = h1;
            node.secondaryCount = h2;
        }
        return node;
    }

    /**
     * Reads a single reward item from the stream.
     */
    private static GameItem readItem(Packet as1) {
        if (as1 == null) {
            return null;
        }
        GameItem dm1 = new GameItem();
        // If reading the extra fields fails, the exception is ignored and typeId is still read
        // from the stream.
        try {
            GameItem.readExtraFields(dm1, as1);
            dm1.durability = dm1.baseValue;
        } catch (Exception e) {
        }
        dm1.typeId = as1.readShort();
        return dm1;
    }

    /**
     * Builds the display string for a reward tier.
     */
    public final String describe() {
        String text = "";
        for (int i = 0; i < this.items.size(); i++) {
            GameItem dm1 = (GameItem) this.items.elementAt(i);
            text = new StringBuffer().append(text).append(dm1.describeShort()).toString();
        }
        // Currency amounts are shown only when the node has no items.
        if (this.items.size() <= 0) {
            if (this.primaryCount > 0) {
                text = new StringBuffer().append(text)
                                         .append(this.primaryCount).append("L\u00e1").toString();
            }
            if (this.secondaryCount > 0) {
                text = new StringBuffer().append(text)
                                         .append(this.secondaryCount).append("B\u1ea1c").toString();
            }
        }
        String s1 = GameUtil.fillPlaceholders(
            "T\u1edbi c\u1ea5p %U, li\u00ean t\u1ee5c \u0111\u0103ng nh\u1eadp %U ng\u00e0y,\n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c %U",
            new String[]{new StringBuffer().append(this.kind).append("").toString(),
                         new StringBuffer().append(this.score).append("").toString(),
                         text});
        // Claimed nodes get an extra line with the day count and a red note.
        if (this.flagged) {
            s1 = new StringBuffer().append(s1).append("\n")
                                   .append(GameUtil.fillPlaceholder(
                                       TextTable.getText(211),
                                       new StringBuffer().append(this.score).append("").toString()))
                                   .append("(/cff0000\u0110\u00e3 nh\u1eadn /p)")
                                   .toString();
        }
        return s1;
    }
}
