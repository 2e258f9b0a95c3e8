package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * From the king's nation window: the city war sign-up, which a second time is refused with the
 * stand-in's reason.
 */
public class NationCityWarTest {

    @Test
    public void signUpForTheCityWar() throws Exception {
        NationTest.king("vuathanh", "thanglong");
        Play.tap(79, 11326);
        // Dialog 14 must be confirmed before the sign-up is sent.
        Play.tap(14, 2);
        assertTrue(NationTest.message().startsWith("Quốc gia đã kích hoạt Quốc Gia Công Thành"));
        Play.key(-7);
        // A second sign-up is refused with its own message.
        Play.tap(79, 11326);
        assertEquals("Quốc gia đã báo danh Quốc Gia Công Thành!", NationTest.message());
    }
}
