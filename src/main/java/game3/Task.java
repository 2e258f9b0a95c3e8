package game3;

import java.util.Vector;

/**
 * A task of the task board (PageBrowser's tracker, list 11901): a root task of one kind holds its
 * subtasks, each with a name, a state (0 open, 1 locked, 2 done), a board icon and the rewards
 * that can be claimed for it.
 */
public final class Task {
    public int id;
    public byte type;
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
}
