package game3;

/**
 * Packet 15513, which the server sends unasked: a list of rewards given to the player. The items
 * go into the player's inventory and what was received is shown in the banner.
 */
public final class EventCenter {

    private EventCenter() {
    }

    /** Reads the reward list (PacketFactory.buildStatusText) and shows it when it names any. */
    public static void handle(Packet packet) {
        String text;
        // Nothing is shown when the reward list names nothing.
        if (!MathUtil.isEmpty(text = PacketFactory.buildStatusText(packet, -1))) {
            MessageBoard.addBanner(text, 0);
        }
    }
}
