package game3;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The nation's channel: without a nation a line on it is refused by a system line; a king's line
 * reaches himself, and the character asking to join hears it only once he is a member.
 */
public class NationChatTest {

    @Test
    public void theNationChannelReachesTheNationOnly() throws Exception {
        Play.start();
        Play.enterWorld("sugia");
        ChatTest.say("Quốc gia", "Có ai không");
        // Channel 6 carries system lines and channel 3 the nation's lines.
        Play.waitFor("the refusal", () -> ChatTest.heard(6, "Mi chưa có quốc gia!"));
        assertFalse(ChatTest.heard(3, "Có ai không"));
        NationTest.openNation();
        Play.tap(79, 7446);
        Play.submit("Tạo quốc gia ", "vanlang");
        // A nation id above 0 means the player now belongs to a nation.
        Play.waitFor("the nation", () -> ActionDispatcher2.player.getNationId() > 0);
        Screen.closeAll();
        ChatTest.say("Quốc gia", "Triều hội");
        Play.waitFor("the king's own line", () -> ChatTest.heard(3, "Triều hội"));
        // The pause lets any stray answer arrive before asserting that none was heard.
        Thread.sleep(1000);
        assertFalse(ChatTest.heard(3, "Ừ, ta nghe rồi: Triều hội"));
        // MộDung, who asks to join, is accepted from the members' requests
        NationTest.openNation();
        Play.tap(79, 11214);
        Play.tap(74, 7405);
        Play.tap(74, 7721);
        GridList rows = Play.window(74).getInputCell(7702);
        Play.waitFor("the request", () -> NationTest.texts(rows.childAt(0)).contains("MộDung"));
        // Child 30035 on the request row accepts it.
        Play.tapAt(((LayoutGroup) rows.childAt(0)).findChild(30035));
        Play.key(-7);
        Screen.closeAll();
        ChatTest.say("Quốc gia", "Bãi triều");
        // Only now, as a member, does MộDung answer the line.
        Play.waitFor("the member's answer", () -> ChatTest.heard(3, "Ừ, ta nghe rồi: Bãi triều"));
    }
}
