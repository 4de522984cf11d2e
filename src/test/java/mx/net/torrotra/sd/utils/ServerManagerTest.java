/*
 * Calls ServerManager's request methods with URLs the portal refuses or cannot serve, and checks
 * their fallback results: empty lists, false, or a status code.
 */
package mx.net.torrotra.sd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mx.net.torrotra.sd.PortalTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** ServerManager's answers when the portal refuses or can't be reached. */
public class ServerManagerTest extends PortalTest {

    /**
     * The password in this URL differs from the stored user's, so the portal answers 401 whatever
     * request number is appended.
     */
    private static final String BASE = "https://api.example/symphonymobile/sd/bs_request.php?type=4&user=" + ANA
            + "&password=Otra2024&request=";

    @Test
    public void aRefusedUserGetsEmptyListsAndNoClearing() {
        ServerManager server = new ServerManager(RuntimeEnvironment.getApplication());
        assertTrue(server.getSettings_list_object(BASE + "2").isEmpty());
        assertTrue(server.getCallLogList(BASE + "5").isEmpty());
        assertTrue(server.getContacts(BASE + "6").isEmpty());
        assertFalse(server.clearCallLog(BASE + "7"));
        assertEquals(401, server.postSetting(BASE + "1"));
    }

    @Test
    public void anUnreachablePortalCountsAs412AndNoUrlAs200() {
        ServerManager server = new ServerManager(RuntimeEnvironment.getApplication());
        // The .invalid top-level domain never resolves, so the connection fails, and postSetting
        // reports that as 412.
        assertEquals(412, server.postSetting("https://nowhere.invalid/bs_request.php"));
        // With no URL at all, postSetting returns 200 without contacting the server.
        assertEquals(200, server.postSetting(null));
    }
}
