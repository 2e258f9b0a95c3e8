package game3;

import static org.junit.Assert.fail;

import d.com.hz.GameMIDlet;
import javax.microedition.lcdui.TextField;
import org.microemu.app.Headless;
import server.GameServer;

/**
 * Shared by the job tests: the stand-in game server in-process, the game headless in
 * MicroEmulator (as StartTest starts it), and a player's hands on it: taps on a window's widgets,
 * text typed into the current form and its commands. Every wait ends in a failure that names
 * what did not come.
 */
final class Play {

    /**
     * This is a lambda target. A throw inside holds() for the exceptions caught in holdsNow counts
     * as "not yet".
     */
    interface Condition {
        boolean holds();
    }

    /** Starts the stand-in and the game once, and waits for the title. */
    static void start() throws Exception {
        start(true);
    }

    /** The same, with the stand-in's socket port closed when socket is false. */
    static void start(boolean socket) throws Exception {
        // A non-null GameMIDlet.instance means both have already started in this JVM, so later
        // calls only wait for the title.
        if (GameMIDlet.instance == null) {
            GameServer.start(socket);
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game3.jad",
                    "d.com.hz.GameMIDlet"});
        }
        waitFor("the title", () -> GameCanvas.state == 5 && Screen.topWindow() != null);
        // The server setting points at this machine.
        SaveData.data = "127.0.0.1";
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        // The deadline is 40 s with 50 ms between checks, or about 800 checks before the failure.
        long end = System.currentTimeMillis() + 40000;
        while (!holdsNow(condition)) {
            if (System.currentTimeMillis() > end) {
                Screen top = Screen.topWindow();
                // A window's getChildCount is its id, the same value window() compares. When the
                // top window is a message (7), its text is added to the failure.
                fail("waited for " + what + " (on top: " + (top == null ? "no window" : "window " + top.getChildCount())
                        + ", state " + GameCanvas.state + ")" + (top != null && top.getChildCount() == 7 ? text(top) : ""));
            }
            Thread.sleep(50);
        }
    }

    /** A condition read while the game's thread changes the windows may see them mid-change: not yet. */
    private static boolean holdsNow(Condition condition) {
        try {
            return condition.holds();
        } catch (java.util.NoSuchElementException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    /** The window of the given id once it is the top window and laid out. */
    static Screen window(int id) throws InterruptedException {
        waitFor("window " + id, () -> {
            Screen top = Screen.topWindow();
            // A null layout means the window is not laid out yet, and taps on it would miss.
            return top != null && top.getChildCount() == id && top.getLayout() != null;
        });
        return Screen.topWindow();
    }

    /** A tap on the widget of the given id in the given window, as the pointer delivers it. */
    static void tap(int windowId, int widgetId) throws InterruptedException {
        Screen screen = window(windowId);
        Widget widget = screen.findWidget(widgetId);
        if (widget == null) {
            fail("window " + windowId + " has no widget " + widgetId);
        }
        tapAt(widget);
    }

    static void tapAt(Widget widget) throws InterruptedException {
        // This taps the widget's middle. For example, a screen x of 10 with width 40 gives x = 30.
        tapAt(widget.getScreenX() + widget.getWidth() / 2, widget.getScreenY() + widget.getHeight() / 2);
    }

    /**
     * A short key press, released before the next frame (-7 is the right soft key): a soft key
     * still held when the window under it comes up is repeated there (Screen.handleKeyAction).
     */
    static void key(int code) throws InterruptedException {
        // The pause before lets the previous window finish coming up. The pause after lets the
        // press take effect before the caller goes on.
        Thread.sleep(300);
        GameCanvas.instance.leyPressed(code);
        GameCanvas.instance.leyReleased(code);
        Thread.sleep(300);
    }

    /** The form shown now, once it has the given title. */
    static ActionForm form(String title) throws InterruptedException {
        waitFor("the form " + title, () -> ActionForm.current != null
                && title.equals(ActionForm.current.getTitle()));
        return ActionForm.current;
    }

    /** Types the values into the form's text fields in order and confirms. */
    static void submit(String title, String... values) throws InterruptedException {
        ActionForm form = form(title);
        int field = 0;
        // Only TextField items take values, in order. Extra values are ignored, and fields past
        // the last value keep their text.
        for (int i = 0; i < form.size() && field < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[field++]);
            }
        }
        form.commandAction(form.confirmCommand, form);
    }

    /** The text of the message window (7) now on top (its PagedText 3; 1 is the title). */
    static String message() throws Exception {
        return text(window(7));
    }

    private static String text(Screen message) {
        try {
            // The text field is private, so it is read by reflection. A missing field fails the
            // test as an AssertionError.
            java.lang.reflect.Field text = PagedText.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(message.findWidget(3));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new account from the title and chooses the first server of the list. */
    static void enterServer(String account) throws InterruptedException {
        tap(212, 10005);
        tap(213, 11239);
        submit("Đăng kí", account, "matma123");
        // This picks the first server in the list (cell 21402).
        tapAt(window(214).getInputCell(21402).childAt(0));
    }

    /**
     * Registers a new account, chooses the server and creates a character of the account's name
     * in the creation window the empty list opens; the new character enters the world.
     */
    static void enterWorld(String account) throws InterruptedException {
        enterServer(account);
        tap(18, 6);
        submit("Tạo nhân vật", account);
        // State 20 with a level present is the world, as every wait in these tests reads it.
        waitFor("the world", () -> GameCanvas.state == 20 && PathController.level != null);
    }

    /** In the world: the soft key Menu, Hệ thống, then the row of that name of the system menu. */
    static void leaveWorld(String row) throws InterruptedException {
        tapAt(PathController.level.findWidget(9));
        tapAt(PathController.level.findWidget(11202));
        // Window 87's cell 8702 lists the system menu's rows. A name with no matching row fails
        // the test.
        GridList rows = window(87).getInputCell(8702);
        for (int i = 0; i < rows.childCount(); i++) {
            if (row.equals(((TextWidget) rows.childAt(i)).getText())) {
                tapAt(rows.childAt(i));
                return;
            }
        }
        fail("the system menu has no row " + row);
    }

    /** From the character list: "Vào game" (the cell of kind 3) with the character chosen. */
    static void enterAgain() throws InterruptedException {
        LayoutGroup list = window(216).getLayout();
        for (int i = 0; i < list.childCount(); i++) {
            if (list.childAt(i).getKind() == 3) {
                tapAt(list.childAt(i));
                break;
            }
        }
        waitFor("the world", () -> GameCanvas.state == 20 && PathController.level != null);
    }

    /** Runs the command of that label of the form shown now (a soft key of the phone). */
    static void command(String label) throws Exception {
        ActionForm form = ActionForm.current;
        // The Command fields may be declared in any superclass, so the whole chain is searched.
        // Null fields are skipped, and the first label that matches runs.
        for (Class<?> c = form.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == javax.microedition.lcdui.Command.class) {
                    f.setAccessible(true);
                    javax.microedition.lcdui.Command command = (javax.microedition.lcdui.Command) f.get(form);
                    if (command != null && label.equals(command.getLabel())) {
                        form.commandAction(command, form);
                        return;
                    }
                }
            }
        }
        fail("the form has no command " + label);
    }

    /**
     * In the world: taps the NPC of that name, as a player does; the player walks up to him and
     * his talk window 46 opens. An NPC off the screen is first walked toward by a tap at the
     * screen's edge (another NPC met on the way is left again).
     */
    static Screen talkTo(String npc) throws InterruptedException {
        return talkTo(npc, npc);
    }

    /** The same, for a talk window of another title (a quest the NPC opens at once). */
    static Screen talkTo(String npc, String title) throws InterruptedException {
        Quest2[] found = new Quest2[1];
        waitFor("the NPC " + npc, () -> {
            // The object list is null until the map loads. The last object of that name wins, and
            // the wait also needs no window open so the map takes the taps.
            for (Quest2 q : ActionDispatcher2.getObjects() == null ? new Quest2[0] : ActionDispatcher2.getObjects()) {
                found[0] = q != null && npc.equals(q.getName()) ? q : found[0];
            }
            return found[0] != null && !Screen.hasWindow();
        });
        // the soft keys' menus left open lie over the map: their last rows (8, 18) close them
        LayoutGroup hud = PathController.level.getLayout();
        // Menus 3 and 10 are closed by their own last rows, 8 and 18.
        for (int i = hud.childCount() - 1; i >= 0; i--) {
            int menu = hud.childAt(i).getId();
            if (menu == 3 || menu == 10) {
                tapAt(PathController.level.findWidget(menu == 3 ? 8 : 18));
            }
        }
        // This makes at most 8 tries. Each one checks for the talk, closes any other window with
        // -7, and taps toward the NPC.
        for (int i = 0; i < 8; i++) {
            Screen top = Screen.topWindow();
            if (top != null && top.getChildCount() == 46 && title.equals(((TextWidget) top.findWidget(1)).getText())) {
                return top;
            } else if (top != null) {
                key(-7);
            }
            // The object's pixel position plus the map's draw offset gives its screen position.
            int x = found[0].getPixelX() + 12 + TileMap.drawOffsetX;
            int y = found[0].getPixelY() + 12 + TileMap.drawOffsetY;
            // inside the screen, clear of the soft keys and of the small map's cells at the top right
            x = Math.max(4, Math.min(GameCanvas.width - 4, x));
            y = Math.max(x > GameCanvas.width - 56 ? 120 : 24, Math.min(GameCanvas.height - 30, y));
            GameCanvas.instance.pointerPressed(x, y);
            Thread.sleep(100);
            GameCanvas.instance.pointerReleased(x, y);
            Thread.sleep(300);
            // The next check waits for the walk to end, plus 500 ms for the talk window to open.
            waitFor("a walk's end", () -> PathController.steps.isEmpty());
            Thread.sleep(500);
        }
        fail("no talk with " + npc);
        // This return is never reached because fail throws, but Java requires it.
        return null;
    }

    /**
     * In the world: a tap on the first monster group of the map; the player walks into it
     * (ActionDispatcher2.tryAttackNearby) and its fight begins.
     */
    static void startFight() throws InterruptedException {
        waitFor("the map's objects", () -> ActionDispatcher2.getObjects() != null);
        Quest2 group = null;
        for (Quest2 object : ActionDispatcher2.getObjects()) {
            // Only the first object of type 1 is taken.
            if (group == null && object != null && object.type == 1) {
                group = object;
            }
        }
        if (group == null) {
            fail("the map has no monster group");
        }
        int x = group.getPixelX() + TileMap.drawOffsetX + 12;
        int y = group.getPixelY() + TileMap.drawOffsetY + 12;
        Thread.sleep(300);
        GameCanvas.instance.pointerPressed(x, y);
        Thread.sleep(100);
        GameCanvas.instance.pointerReleased(x, y);
        waitFor("the fight", () -> GameCanvas.state == 31);
    }

    /**
     * Plays the fight on to its end: at each turn the first row of the turn menu (101, the
     * attack) and the target the cursor stands on; a fight the player watches only runs.
     */
    static void playFight() throws InterruptedException {
        // This waits up to 120 s while the state is 30 or 31.
        long end = System.currentTimeMillis() + 120000;
        while (GameCanvas.state == 30 || GameCanvas.state == 31) {
            if (System.currentTimeMillis() > end) {
                fail("waited for the fight's end");
            }
            Screen top = Screen.topWindow();
            if (top != null && top.getChildCount() == 101) {
                // The first '5' picks the turn menu's first row, and the second confirms the
                // target under the cursor.
                key('5');
                key('5');
            }
            Thread.sleep(100);
        }
    }

    /** In the world: the soft key whose menu holds the command's row, then the row. */
    static void hud(int command) throws InterruptedException {
        Widget row = PathController.level.findWidget(command);
        // A row in menu 3 is opened by soft key 9, and any other by soft key 19.
        tapAt(PathController.level.findWidget(row.getParent().getId() == 3 ? 9 : 19));
        tapAt(row);
    }

    /** In the world under the account (entered once for the test class), no window open. */
    static void inWorld(String account) throws Exception {
        // When already in the world, the account given here is not used.
        if (GameCanvas.state != 20) {
            start();
            enterWorld(account);
        }
        Screen.closeAll();
    }

    /** The text a PagedText holds (the message window's is its widget 3). */
    static String text(Widget paged) throws Exception {
        java.lang.reflect.Field text = PagedText.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(paged);
    }

    /** The row of the list that shows the text: a TextWidget row, or one holding the cell. */
    static Widget row(GridList list, int cell, String text) {
        for (int i = 0; i < list.childCount(); i++) {
            Widget row = list.childAt(i);
            // A negative cell means the row itself is the label.
            Widget label = cell < 0 ? row : ((LayoutGroup) row).findChild(cell);
            if (label instanceof TextWidget && text.equals(((TextWidget) label).getText())) {
                return row;
            }
        }
        fail("no row " + text);
        return null;
    }

    /** A tap at a point of the screen: a widget's middle, or a word drawn in its label. */
    static void tapAt(int x, int y) throws InterruptedException {
        Thread.sleep(300);
        GameCanvas.instance.pointerPressed(x, y);
        Thread.sleep(100);
        // the release lands after a frame's pointer handling is over (GameCanvas.update clears a
        // release that comes between Screen.handlePointer and the frame's end, unseen); a dialog
        // that holds the loop counts no frames
        int frame = GameCanvas.frameCounter;
        // This waits for at most one new frame (20 × 10 ms = 200 ms), and a held loop only delays
        // the release by that much.
        for (int i = 0; i < 20 && GameCanvas.frameCounter == frame; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(20);
        GameCanvas.instance.pointerReleased(x, y);
        Thread.sleep(300);
    }

    /**
     * The character's exp on the stand-in set to reach the given level (the test's own call, as
     * fights would give: 7 exp a level); the client learns it as it enters again.
     */
    static void setLevel(String account, int level) throws Exception {
        java.lang.reflect.Method find = Class.forName("server.Characters").getDeclaredMethod("find", String.class, int.class);
        find.setAccessible(true);
        // Characters.find is reached by reflection on the account and the player's object id.
        Object c = find.invoke(null, account, ActionDispatcher2.player.objectId);
        java.lang.reflect.Field exp = c.getClass().getDeclaredField("exp");
        exp.setAccessible(true);
        // At 7 exp a level, level 8 gives (8 − 1) × 7 = 49 exp.
        exp.setInt(c, (level - 1) * 7);
    }
}
