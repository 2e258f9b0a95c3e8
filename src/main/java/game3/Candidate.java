package game3;

import java.util.Vector;

/**
 * A fusion recipe and its materials (PageBrowser's queue). The recipe gives the item made (itemId,
 * level), its costs (knb, wood, silver) and how many materials it takes (max); children are the
 * material candidates the player can pick, each an inventory item (id, name, count, level) that is
 * checked when picked.
 */
public final class Candidate {
    /** Inventory id of a material, or of the recipe's source. */
    public short id;
    /** Item made by the recipe. */
    public short itemId;
    /** Quality of a material; for the recipe, how many items it makes. */
    public byte level;
    /** Number of materials the recipe takes. */
    public int max;
    public int knb;
    public int wood;
    public int silver;
    /** Id of the recipe, sent with the fusion request. */
    public int flag;
    public String name;
    public int count;
    public String description;
    /** Whether this material is picked. */
    public boolean checked;
    /** The material candidates of a recipe. */
    public Vector children;

    /**
     * Adds a material candidate; one already listed is not added a second time.
     */
    public final void addChild(Candidate child) {
        if (child == null) {
            return;
        }
        if (children == null) {
            children = new Vector();
        }
        if (!children.contains(child)) {
            children.addElement(child);
        }
    }

    /**
     * True when exactly max materials are picked, which is when the fusion may be confirmed.
     */
    public final boolean isReady() {
        if (children == null || max <= 0) {
            return false;
        }
        int picked = 0;
        for (int i = 0; i < children.size(); i++) {
            Candidate child = (Candidate) children.elementAt(i);
            if (child != null && child.checked) {
                picked++;
            }
        }
        return picked == max;
    }

    /**
     * The cost need, followed by what the player has of currency code (11 KNB, 12 leaves, 13
     * silver); the part the player has turns red when it falls short.
     */
    public static String formatValue(int have, int need, int code) {
        String held = ScreenUtil.fillPlaceholder("(Hi\u1ec7n c\u00f3 %U)",
                new StringBuffer().append(have).append(MapObject.getCurrencyName(code)).toString());
        if (have < need) {
            held = ColorText.colorize(held, 16711680);
        }
        return new StringBuffer().append(need).append(" ").append(held).toString();
    }
}
