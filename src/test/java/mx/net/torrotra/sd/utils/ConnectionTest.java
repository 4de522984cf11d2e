/*
 * Checks what Connection_t.getConnection reports as the network changes. A wifi connection whose
 * supplicant has completed gives "wifi", and wifi enabled without a completed join gives "non".
 * Mobile connected with wifi off gives "3G/4G", and nothing connected gives "non".
 */
package mx.net.torrotra.sd.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import mx.net.torrotra.sd.PortalTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class ConnectionTest extends PortalTest {

    private static String connection() {
        return new Connection_t(RuntimeEnvironment.getApplication()).getConnection();
    }

    @Test
    public void wifiThenMobileThenNone() {
        // With these arguments both network types report disconnected, so the "wifi" answer below
        // comes from the WifiInfo alone.
        setNetwork(true, false);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
        assertEquals("wifi", connection());
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance()); // wifi on, but joined to no network
        assertEquals("non", connection());
        setNetwork(false, true);
        assertEquals("3G/4G", connection());
        setNetwork(false, false);
        assertEquals("non", connection());
    }
}
