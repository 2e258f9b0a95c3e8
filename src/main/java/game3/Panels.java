package game3;

/**
 * Masks of the player-data sections a reply carries, as handed to PacketFactory.applyToPlayer.
 */
public final class Panels {
    /** Every section: the reply to request 14503 carries the player's whole stat panel. */
    public static final int stats = -1;

    private Panels() {
    }
}
