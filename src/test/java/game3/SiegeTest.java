package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The national siege from the HUD's "Công thành" (11324, window 120): a king's nation signed up
 * (11326) enters and takes the first camp in two fights, each ending in its result (15, mode 54);
 * before that, entering without a nation or before the sign-up is refused with the stand-in's
 * reason, and "Rời" leaves the siege. The refusals run first, on a player still without a nation.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiegeTest {

    /**
     * Cell i of the camp list on the siege's own screen. It is valid only while raidData is set.
     */
    private static Widget camp(int i) {
        return GameCanvas.raidData.screen.getInputCell(12001).childAt(i);
    }

    /** The HUD's row 11324, and the siege's window with its welcome closed. */
    private static void enter() throws Exception {
        Play.hud(11324);
        // State 62 with raidData set is the siege. The welcome box appears only after that.
        Play.waitFor("the siege", () -> GameCanvas.state == 62 && GameCanvas.raidData != null);
        Play.window(7);
        Play.key(-7);                    // the welcome
    }

    /** The sign-up from the nation window: 11326, confirmed in the dialog 14. */
    private static void signUp() throws Exception {
        NationTest.openNation();
        Play.tap(79, 11326);
        Play.tap(14, 2);
        assertTrue(Play.message().startsWith("Quốc gia đã kích hoạt Quốc Gia Công Thành"));
        Screen.closeAll();
    }

    /** A fight of the siege played on to its end, then its result (15, mode 54). */
    private static String fight() throws Exception {
        Play.waitFor("the fight", () -> GameCanvas.state == 31);
        // The battle data is taken before the fight is played, since the state leaves 31 at its
        // end.
        BattleState fight = GameCanvas.battleData;
        Play.playFight();
        assertEquals(2, fight.side);
        // After a fight the game returns to the siege, state 62, with the result in window 15.
        Play.waitFor("the siege again", () -> GameCanvas.state == 62);
        return Play.text(Play.window(15).findWidget(1));
    }

    @Test
    public void aRefusedWithoutNationOrSignUp() throws Exception {
        Play.start();
        Play.enterWorld("thuthanh");
        Play.hud(11324);
        assertEquals("Mi chưa gia nhập quốc gia, không thể tham gia Quốc Gia Công Thành!", Play.message());
        Screen.closeAll();
        NationTest.openNation();
        Play.tap(79, 7446);
        Play.submit("Tạo quốc gia ", "daiviet");
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
        Screen.closeAll();
        Play.hud(11324);
        assertEquals("Quốc gia của mi chưa kích hoạt Quốc Gia Công Thành!", Play.message());
        // A refused entry leaves the game in the world, state 20.
        assertEquals(20, GameCanvas.state);
        Screen.closeAll();

        // Once signed up, the same row enters. "Rời" confirmed leaves the siege and drops
        // raidData.
        signUp();
        enter();
        Play.tapAt(GameCanvas.raidData.screen.findWidget(12003));
        Play.tap(14, 2);
        Play.waitFor("the world", () -> GameCanvas.state == 20);
        assertNull(GameCanvas.raidData);
    }

    @Test
    public void bTakeTheFirstCamp() throws Exception {
        // Run after the first test, the player is in the world with a signed-up nation. Run alone,
        // a king and his sign-up are made first.
        if (GameCanvas.state != 20) {
            NationTest.king("congthanh", "thanglong");
            Screen.closeAll();
            signUp();
        }
        Screen.closeAll();
        enter();
        // The first camp holds two groups, and each won fight takes one.
        assertEquals(2, GameCanvas.raidData.getEnemy(0).remaining);

        // the camp (12013, its resources), "Công chiếm cứ điểm" (30201)
        Play.tapAt(camp(0));
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        String result = fight();
        assertTrue(result, result.contains("Nhận được") && result.contains("15") && result.contains("còn"));
        assertEquals(1, GameCanvas.raidData.getEnemy(0).remaining);

        // "Tiếp tục công chiếm" (30202): the camp's last group; the camp taken with its resources
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));
        result = fight();
        assertTrue(result, result.startsWith("Quân đội của mi đã thành công") && result.contains("Đoạt được tài nguyên"));
        assertEquals(0, GameCanvas.raidData.getEnemy(0).remaining);
        // The camp's resources: 200 iron now held.
        assertEquals(200, GameCanvas.raidData.iron);
        Play.tapAt(Play.window(15).getInputCell(2).childAt(0));   // the only choice left (30203)
        Play.tapAt(camp(0));
        // A taken camp answers a tap with this message instead of a fight.
        assertTrue(Play.message().startsWith("Quân đội của mi đã thành công công hạ thành trì này!"));
        // "Tài nguyên" (12014): each resource taken of the battlefield's
        Play.key(-7);
        Play.tapAt(GameCanvas.raidData.screen.findWidget(12014));
        // Each line gives a resource as taken/total.
        assertTrue(Play.message(), Play.message().contains("\n Đá 200/300\n"));
    }
}
