package game3;

import java.util.Vector;

/**
 * The task board of a group (board mode 1 of packet 14508, class id 18). It is the team board of
 * Battle, shown as a full scene (window 111) over the region map instead of the sub-scene of
 * window 90: the same cells, moves and rounds, with the map frame (widget 9002) and the window
 * sizes kept in bounds so the scene can place itself.
 */
public final class Guild extends Battle {
    /** [0] the cell grid (columns, rows), [1] the size of map frame 9002, [2] the window size. */
    public int[][] bounds = new int[3][2];
    /** The group board shown in the scene, while it runs. */
    private static Guild active;

    static {
        // This registers class id 18 and resets the active board when the class loads.
        Static.regClass(18);
        cinitclone();
    }

    private Guild() {
        super();
    }

    /** Reads a group board: the layout of Battle.read, kept in a Guild. Null on a bad packet. */
    public static Guild read(Packet pkt, Sprite mine) {
        Battle board = Battle.read(pkt, mine);
        if (board == null) {
            return null;
        }
        Guild guild = new Guild();
        // Battle.read builds a plain Battle, so its fields are copied into a Guild.
        board.copyTo(guild);
        return guild;
    }

    /**
     * A move report for the group board (result kind 1): the same fields as Battle's move report,
     * read whole even when no board is shown.
     */
    public static void applyGuildInfo(Packet pkt, Guild guild) {
        // Without a board at hand the report goes to the active board, so the shown scene still
        // updates.
        Battle.applyMoveReport(pkt, guild != null ? guild : active);
    }

    /** The buttons of a row of list 11201: the members of the group (8902) or attacking it (8904). */
    public static void handleAction(int command, Guild guild) {
        Battle.handleAction(command, guild);
    }

    /**
     * The buttons of the scene: the same commands as the team board (move 9002, give up 9003,
     * observe 9005, the team commands). A move goes to the cell given, or to the cell selected in
     * list 9001 when none is given.
     */
    public static void handleCommand(int command, Guild guild, Widget cell) {
        int index = -1;
        GridList cells = null;
        Screen scene = ActionDispatcher2.currentDialog == null ? null : ActionDispatcher2.currentDialog.getScene();
        if (scene != null) {
            cells = scene.getInputCell(9001);
        }
        if (cells != null) {
            index = cells.selectedIndex;
            // A given cell that is a child of list 9001 overrides the list's selection. A cell
            // outside the list leaves the selection as it is.
            for (int i = 0; cell != null && i < cells.childCount(); i++) {
                if (cells.childAt(i) == cell) {
                    index = i;
                }
            }
        }
        Battle.handleCommand(command, guild, index);
    }

    /** A page of the groups doing a task: the team list of Battle, each row kept as a Guild. */
    public static Object[] loadList(int page, int capacity) {
        Object[] result = Battle.loadTeamList(page, capacity);
        if (result == null) {
            return null;
        }
        Vector teams = (Vector) result[0];
        Vector groups = new Vector();
        for (int i = 0; teams != null && i < teams.size(); i++) {
            Guild guild = new Guild();
            ((Battle) teams.elementAt(i)).copyTo(guild);
            groups.addElement(guild);
        }
        // result[1], the page total, is passed through unchanged.
        return new Object[] { groups, result[1] };
    }

    /**
     * Lays the board out in the scene: the cell grid goes in bounds[0], and both units stand in
     * their cells of list 9001.
     */
    public final void start() {
        byte[][] tiles = getTileCodes();
        if (tiles != null && tiles.length > 0) {
            // The width comes from the first row, so the grid is taken as rectangular.
            this.bounds[0][0] = tiles[0].length;
            this.bounds[0][1] = tiles.length;
        }
        Screen scene = ActionDispatcher2.currentDialog == null ? null : ActionDispatcher2.currentDialog.getScene();
        GridList cells = scene == null ? null : scene.getInputCell(9001);
        if (cells == null) {
            return;
        }
        place(cells, this.myUnit);
        place(cells, this.enemyUnit);
    }

    private void place(GridList cells, Player2 unit) {
        int index;
        // A unit whose cell index falls outside list 9001 is not placed.
        if (unit == null || (index = indexOf(unit)) < 0 || index >= cells.childCount()) {
            return;
        }
        Widget cell = cells.childAt(index);
        placeUnit(cell.x(), cell.y(), cell.getWidth(), cell.getHeight(), unit);
    }

    /** Starts the board: it becomes the active group board and asks the server for its state now. */
    public final void run() {
        // This is set before the refresh, so move reports arriving without a board reach this one.
        active = this;
        resetRefreshTime(this);
    }

    public static void cinitclone() {
        active = null;
    }

    /**
     * Dropping the active board here stops later move reports from reaching a board that is gone.
     */
    public static void clears() {
        active = null;
    }
}
