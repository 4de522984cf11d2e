package mx.net.torrotra.sd.utils;

import static org.junit.Assert.assertEquals;

import mx.net.torrotra.sd.PortalTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectionTest extends PortalTest {

    private static String connection() {
        return new Connection_t(RuntimeEnvironment.getApplication()).getConnnection();
    }

    @Test
    public void wifiThenMobileThenNone() {
        setNetwork(true, false);
        assertEquals("wifi", connection());
        setNetwork(false, true);
        assertEquals("3G/4G", connection());
        setNetwork(false, false);
        assertEquals("non", connection());
    }
}
