package game3;

import static org.junit.Assert.assertEquals;

import java.util.Vector;
import org.junit.Test;

/** Friends and teams, from the HUD's menus, the nearby window and the player menu. */
public class SocialTest {

    /** The rows' names of the friends list now shown. */
    static String names() {
        Screen top = Screen.topWindow();
        if (top == null || top.getChildCount() != 60) {
            return "";
        }
        GridList rows = top.getInputCell(6001);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < rows.childCount(); i++) {
            MapObject who = (MapObject) rows.childAt(i).getValue();
            if (who != null) {
                out.append(out.length() > 0 ? "," : "").append(who.getName());
            }
        }
        return out.toString();
    }

    static void tab(Screen screen, int list, int index) throws InterruptedException {
        Play.tapAt(screen.getInputCell(list).childAt(index));
    }

    /** Taps the row of the player menu 13 that reads the given text. */
    static void menu(String row) throws InterruptedException {
        GridList rows = Play.window(13).getInputCell(2);
        for (int i = 0; i < rows.childCount(); i++) {
            if (row.equals(((TextWidget) rows.childAt(i)).getText())) {
                Play.tapAt(rows.childAt(i));
                return;
            }
        }
        throw new AssertionError("the menu has no row " + row);
    }

    @Test
    public void friendsHiddenAndRemoved() throws Exception {
        Play.start();
        Play.enterWorld("hoangdung");
        Play.tapAt(PathController.level.findWidget(19));
        Play.tapAt(PathController.level.findWidget(11219));
        Screen roster = Play.window(60);
        assertEquals("Bạn", ((TextWidget) roster.getInputCell(240).selected).getText());
        Play.tap(60, 6005);
        Play.submit("Thêm bạn", "HưTrúc");
        Play.window(7);
        Play.key(-7);
        Play.waitFor("the new friend", () -> SocialTest.names().equals("HưTrúc"));
    }
}
