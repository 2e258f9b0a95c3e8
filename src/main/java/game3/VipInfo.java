package game3;

import java.util.Vector;

/**
 * The VIP gift list (reply 11055): its title and the gift items shown on the VIP screen.
 */
public final class VipInfo {
    public String title;
    /** The gift items (Item3), in the order the server sent them. */
    public Vector items;
}
