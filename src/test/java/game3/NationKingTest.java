/*
 * Plays the nation king's window end to end in a running game. The main test creates a nation,
 * refuses and then sets a tax, opens the nation to allies, uses three decrees and declares war,
 * then publishes and delegates missions and checks the envoy's board. Each step goes through
 * Play's taps, submits and polling waits on windows and widgets known by number. Results are read
 * from the Nation cached by window 74, from the lists' rows or from the message dialog. Both tests
 * share one game session, and NAME_ASCENDING runs kingsPageAndMissions before listWithoutDecree10.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The king's page (tab 7407 of window 74): a tax out of range refused, then set; the nation open
 * to allies; a decree used (more prosperity), which then recovers; decree 3's exchange; decree 10's
 * list of nations to declare war on (15046), one declared on. The missions
 * (tab 7406): the palace's published, one delegated to the king (window 98), then shown on the
 * envoy's board of today's missions (service 10003).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NationKingTest {

    @Test
    public void kingsPageAndMissions() throws Exception {
        Play.start();
        Play.enterWorld("vualacviet");
        // the nation's missions are the elder's tasks, which talking to him makes known
        Play.talkTo("Trưởng Lão");
        // Key -7 dismisses the dialog on top, as it does after each message below.
        Play.key(-7);
        NationTest.openNation();
        Play.tap(79, 7446);
        Play.submit("Tạo quốc gia ", "lacviet");
        // Nation creation is answered asynchronously, so the test polls until the player's nation
        // id turns positive.
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
        Play.tap(79, 11214);
        Play.tap(74, 7407);
        // This is the window's cached Nation. The later waits read tax, alliance, prestige and
        // resources from it as replies update it, with the tax read back through capital.
        Nation nation = Play.window(74).getWindowData().getCacheStore();
        GridList decrees = Play.window(74).getInputCell(7907);
        // The decree rows arrive after the window opens, and all ten must be present before rows
        // are picked by index.
        Play.waitFor("the decrees", () -> decrees.childCount() == 10);
        Play.tap(74, 7905);
        Play.submit("Sửa thuế suất", "150");
        // The refusal text names the accepted range, and 150 lies above it.
        assertEquals("Thuế suất quốc gia phải trong khoảng 0-100!", NationTest.message());
        Play.key(-7);
        Play.tap(74, 7905);
        Play.submit("Sửa thuế suất", "25");
        Play.waitFor("the tax", () -> nation.capital == 25);
        Play.tap(74, 7903);
        Play.waitFor("open to allies", () -> nation.allied);
        // decree 2: more prosperity, then the decree recovers
        Play.tapAt(((LayoutGroup) decrees.childAt(1)).findByKind(7910));
        // its text, longer than the dialog's half screen, scrolls to its end on taps on the lower
        // half of its bar
        ProgressBar bar = ((LayoutGroup) Play.window(14).findWidget(1)).getScroller();
        // Each tap lands at three quarters of the bar's height and raises value until it reaches
        // offset. The cap of 20 taps keeps a bar that never moves from looping forever.
        for (int i = 0; i < 20 && bar.value < bar.offset; i++) {
            Play.tapAt(bar.getScreenX() + bar.bounds[17] + bar.getWidth() / 2, bar.getScreenY() + bar.getHeight() * 3 / 4);
        }
        // offset > 0 shows the text did need scrolling, and value == offset shows it reached the
        // end.
        assertTrue(bar.offset > 0 && bar.value == bar.offset);
        Play.tap(14, 2);
        assertEquals("Dùng Chỉ Lệnh Thư thành công!", NationTest.message());
        Play.key(-7);
        assertEquals(2900, nation.prestige);
        NationTest.assertShows(decrees.childAt(1), "Đang hồi");
        // its cells lie inside the list, left of its scroll bar, and "Đang hồi" fits its cell
        LayoutGroup used = (LayoutGroup) decrees.childAt(1);
        for (int i = 0; i < used.childCount(); i++) {
            // Each cell's right edge must stay within the list's right edge less bounds[10], the
            // room kept for its scroll bar.
            assertTrue(used.childAt(i).getScreenX() + used.childAt(i).getWidth()
                    <= decrees.getScreenX() + decrees.getWidth() - decrees.bounds[10]);
        }
        TextWidget state = (TextWidget) used.findByKind(7910);
        // The label's text width must fit inside the label's width less its two insets, bounds[8]
        // and bounds[10].
        assertTrue(state.frameWidth() <= state.getWidth() - state.bounds[8] - state.bounds[10]);
        // decree 3: 100 wood for 80 stone (window 103, its tables from 15038), the first row of
        // the wood tab, which the window opens on with its rows and the treasury shown
        Play.tapAt(((LayoutGroup) decrees.childAt(2)).findByKind(7910));
        Screen exchange = Play.window(103);
        // The window opens with two rows in its list and shows the nation's stone as formatNumber
        // prints it at one decimal.
        assertEquals(2, exchange.getInputCell(10307).childCount());
        assertEquals(MathUtil.formatNumber(nation.stone, 1), ((TextWidget) exchange.findWidget(10314)).getText());
        Play.tap(103, 10306);
        assertEquals("Chúc mừng mi đổi tư nguyên thành công!", NationTest.message());
        // the treasury in tenths: its 200.0 wood less the row's 100, 80 more stone
        assertEquals(1000, nation.wood);
        // Stone began at 2000 tenths, so 80 more gives 2800.
        assertEquals(2800, nation.stone);
        MailTest.back(74);
        // decree 10 (the list dragged to its last row): the nations to declare war on (15046), ChămPa's "Tuyên"
        int x = decrees.getScreenX() + 40, y = decrees.getScreenY() + decrees.getHeight();
        Widget last = decrees.childAt(9);
        for (int i = 0; i < 20 && last.getScreenY() + last.getHeight() > y; i++) {
            GameCanvas.instance.pointerPressed(x, y - 5);
            for (int d = 25; d <= 65; d += 20) {
                // The moves are spaced 80 ms apart, and the release waits another 80 ms.
                Thread.sleep(80);
                GameCanvas.instance.pointerDragged(x, y - d);
            }
            Thread.sleep(80);
            GameCanvas.instance.pointerReleased(x, y - 65);
        }
        // its "Làm" tapped on the word where it is drawn (TextWidget.draw: centred between the
        // label's insets), at the word's right end, not at the middle of the label's bounds
        TextWidget use = (TextWidget) ((LayoutGroup) decrees.childAt(9)).findByKind(7910);
        int[] b = use.bounds;
        // The text starts after inset b[8] plus half the free width, so its right end is b[8] +
        // (b[4] - b[8] - b[10] + frameWidth) / 2 from the label's edge. For a width of 60, insets
        // of 4 and 4 and text of 20, that end is 4 + 36 = 40, and the tap lands at 38. The y puts
        // the tap at half the text's height below the top inset.
        Play.tapAt(b[6] + b[17] + b[8] + (b[4] - b[8] - b[10] + use.frameWidth()) / 2 - 2,
                b[7] + b[18] + b[9] + use.frameHeight() / 2);
        // The war list opens as a new window, and its grid 8009 appearing on the top window shows
        // it has loaded.
        Play.waitFor("the list of nations", () -> Screen.topWindow().getInputCell(8009) != null);
        GridList targets = Play.window(79).getInputCell(8009);
        // The targets arrive after the window opens, so row 1 is waited on for its name before its
        // button is tapped.
        Play.waitFor("the targets", () -> NationTest.texts(targets.childAt(1)).contains("ChămPa"));
        NationTest.assertShows(targets.childAt(0), "NamViệt");
        Play.tapAt(((LayoutGroup) targets.childAt(1)).findByKind(8010));
        // Dialog 14's button 2 confirms the target, and the war's two amounts, 100 and 1000, are
        // then entered.
        Play.tap(14, 2);
        Play.submit("Tiền quốc chiến", "100", "1000");
        assertEquals("Tuyên chiến chính thức thành công", NationTest.message());
        MailTest.back(74);
        // the palace's two missions published (window 97), the first delegated to the king
        Play.tap(74, 7406);
        GridList buildings = Play.window(74).getInputCell(10504);
        // Two buildings publish missions, so the list must reach two rows.
        Play.waitFor("the buildings with missions", () -> buildings.childCount() == 2);
        Play.tapAt(((LayoutGroup) buildings.childAt(0)).findByKind(10508));
        GridList missions = Play.window(97).getInputCell(9701);
        NationTest.assertShows(missions.childAt(0), "Thăm Thanh Thủy Thôn(1)");
        // Both missions of the first building are marked with their 9715 cells before button 9709
        // publishes them.
        Play.tapAt(((LayoutGroup) missions.childAt(0)).findByKind(9715));
        Play.tapAt(((LayoutGroup) missions.childAt(1)).findByKind(9715));
        Play.tap(97, 9709);
        assertEquals("Thao tác nhiệm vụ thành công", NationTest.message());
        MailTest.back(74);
        Play.tap(74, 10503);
        // The first mission's 9716 cell opens window 98, where the player who takes it is picked.
        Play.tapAt(((LayoutGroup) Play.window(97).getInputCell(9701).childAt(0)).findByKind(9716));
        GridList members = Play.window(98).getInputCell(9805);
        Play.tapAt(((LayoutGroup) members.childAt(0)).findChild(9807));
        // The pick is confirmed once the row's text gains a check mark.
        Play.waitFor("the king picked", () -> NationTest.texts(members.childAt(0)).contains("√"));
        Play.tap(98, 9802);
        assertEquals("Nhiệm vụ ủy thác thành công!", NationTest.message());
        Screen.closeAll();
        // Talking to the envoy returns its dialog, and the first row of cell 6 opens today's board
        // in window 76.
        Play.tapAt(Play.talkTo("Sứ Giả Quốc Gia").getInputCell(6).childAt(0));
        GridList board = Play.window(76).getInputCell(7602);
        // The board shows the elder's task in row 1 and the delegated palace mission in row 3.
        NationTest.assertShows(board.childAt(1), "Da thú cho Trưởng Lão(2)");
        NationTest.assertShows(board.childAt(3), "Thăm Thanh Thủy Thôn(1)");
    }

    /** A server that lists no decree 10 (perk slot 9): its row is still shown, usable ("Làm"). */
    @Test
    public void listWithoutDecree10() throws Exception {
        // Unless GameCanvas.state is already 20, as it is after the earlier test, a king and
        // nation are made first.
        if (GameCanvas.state != 20) {
            NationTest.king("vuaaulac", "aulac");
        }
        Screen.closeAll();
        // the stand-in's nation (the test's own call) keeps kinds 1-9 only
        java.lang.reflect.Method byId = Class.forName("server.Nations").getDeclaredMethod("byId", int.class);
        byId.setAccessible(true);
        Object own = byId.invoke(null, ActionDispatcher2.player.getNationId());
        java.lang.reflect.Field recovering = own.getClass().getDeclaredField("recovering");
        recovering.setAccessible(true);
        // recovering is replaced with a new array of ten zero entries before the window is opened,
        // so the list is built from it.
        recovering.set(own, new long[10]);
        NationTest.openNation();
        Play.tap(79, 11214);
        Play.tap(74, 7407);
        GridList decrees = Play.window(74).getInputCell(7907);
        Play.waitFor("the decrees", () -> decrees.childCount() == 10);
        // Row 9, the tenth, must still show its use button.
        NationTest.assertShows(decrees.childAt(9), "Làm");
        Screen.closeAll();
    }
}
