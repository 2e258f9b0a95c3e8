package game3;

import java.util.Vector;

/**
 * A task of the task board (PageBrowser's tracker, list 11901): a root task of one kind holds its
 * subtasks, each with a name, a state (0 open, 1 locked, 2 done), a board icon and the rewards
 * that can be claimed for it. Request 11072 reads the board of a kind (sub-commands 17 and 18 of the
 * welfare window), request 11066 claims a task's rewards (cell 11912, option window 52).
 */
public final class Task {
    public int id;
    /** The board (kind 1 or 2) the task is on. */
    public byte type;
    /** For a root task the number of its subtasks; for a subtask its board, sent with a claim. */
    public int count;
    public byte state;
    public String name;
    public String title;
    public String description;
    /** Frame of the board icon; 11 is the locked frame. */
    public int iconIndex;
    /** Map a task leads to, or 0. */
    public int teleportId;
    /** Level at which a locked task opens. */
    public int unlockLevel;
    /** Number of rewards that can be claimed. */
    public int rewardCount;
    /** Subtasks of a root task. */
    public Vector subtasks;

    /**
     * Reads the task board of a kind (1 or 2) from the server: a count byte, then per task its id,
     * name, title, description, state, icon frame, the map it leads to, its unlock level and the
     * number of rewards it has. Null when the request fails, so the board stays empty.
     */
    public static Task ofKind(byte kind) {
        Packet request = new Packet(11072);
        request.write(kind);
        // When sending fails no board is built.
        if (!PacketFactory.sendSimple(request)) {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return null;
        }
        Task root = new Task();
        root.type = kind;
        root.subtasks = new Vector();
        // A signed byte: a count above 127 reads negative and the board comes out empty.
        byte count = response.readByte();
        for (int i = 0; i < count; i++) {
            Task task = new Task();
            task.type = kind;
            task.id = response.readInt();
            task.name = response.readString();
            task.title = response.readString();
            task.description = response.readString();
            task.state = response.readByte();
            task.iconIndex = response.readByte();
            task.teleportId = response.readInt();
            task.unlockLevel = response.readShort();
            task.rewardCount = response.readByte();
            // Option window 52 claims with count and cell 11912 with type: both carry the board.
            task.count = kind;
            root.subtasks.addElement(task);
        }
        // For the root, count is the number of subtasks actually read.
        root.count = root.subtasks.size();
        return root;
    }

    /**
     * Claims the rewards of a task: request 11066 with the task id and its board. The
     * reply says whether the rewards were given and what to show; the items and currencies
     * themselves arrive with the usual update packets. True when the claim went through.
     */
    public static boolean claim(int id, int kind) {
        // Nothing is sent unless the connection is ready.
        if (!ConnectCheck.checkReady()) {
            return false;
        }
        Packet request = new Packet(11066);
        request.write(id);
        // The board goes as one byte after the id.
        request.write((byte) kind);
        if (!PacketFactory.sendSimple(request)) {
            return false;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return false;
        }
        boolean claimed = response.readBoolean();
        // The message shows whether or not the claim went through; it follows the flag in the
        // reply.
        Screen.createInfoWindow(response.readString());
        return claimed;
    }
}
