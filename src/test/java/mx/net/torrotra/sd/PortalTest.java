/*
 * Base class for the app's Robolectric tests. Before each test it makes sure the portal server is
 * running and reloads its data. It also supplies helpers that save credentials where the app reads
 * them, set the network state, and wait for asynchronous results. Every waiting helper goes
 * through waitFor, which pumps the main looper while real background threads talk to the server.
 * Tests therefore have to wait or idle the looper before asserting on anything the UI shows.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mx.net.torrotra.sd.activity.Main;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import portal.Portal;

/** Runs the app against the portal stand-in of stubs/, started once and reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    protected static final String ANA = "ana@oficina.example";
    protected static final String ANA_PASSWORD = "Clave2024";
    protected static final String BETO = "beto@oficina.example";
    protected static final String BETO_PASSWORD = "Beto1977";

    @Before
    public void startPortal() throws Exception {
        // start() returns early once the server exists, so the explicit reset() is what gives each
        // later test fresh data, tokens and request log.
        Portal.start();
        Portal.reset();
    }

    protected static void saveCredentials(String user, String password) {
        // commit writes synchronously, so the credentials are stored before the activity under
        // test is created and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mis Preferencias", Context.MODE_PRIVATE).edit()
                .putString("Usuario", user).putString("Password", password).commit();
    }

    protected static String saved(String key) {
        // A missing key reads as an empty string, which is how the login tests recognise cleared
        // credentials.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mis Preferencias", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /** Main as the app opens it for a saved user, once the settings panel has loaded. */
    protected static Main startMain(String user, String password) {
        saveCredentials(user, password);
        Main main = Robolectric.setupActivity(Main.class);
        // Waits until the list shows exactly five child rows, meaning the settings answer has
        // arrived and been rendered. Any other count keeps waiting until the timeout.
        waitFor(() -> main.findViewById(R.id.listView) != null
                && ((android.widget.ListView) main.findViewById(R.id.listView)).getChildCount() == 5);
        return main;
    }

    /** Turns wifi on or off, and the mobile network's state to connected or disconnected. */
    protected static void setNetwork(boolean wifi, boolean mobile) {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Both network types get the same state, taken from the mobile argument. The wifi argument
        // only switches WifiManager's enabled flag, so with (true, false) the wifi type still
        // reports disconnected.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
        }
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails the test with "timed out" once the condition has stayed false for 15 seconds of
        // wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper clock 10 ms and runs whatever falls due. The real sleep
            // that follows gives the server and the app's background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent waitForStarted(Activity activity) {
        // Peeking leaves the intent queued until it exists; getNextStartedActivity then consumes
        // it, so a second call waits for a further launch.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String started(Activity activity) {
        return waitForStarted(activity).getComponent().getClassName();
    }

    protected static String title(Dialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // A dialog without a title view yields an empty string, so it never matches a non-empty
        // wanted title.
        return title == null ? "" : title.getText().toString();
    }

    /** Waits for a shown dialog with this title (a string resource) and returns it. */
    protected static AlertDialog waitForDialog(int titleId) {
        String wanted = RuntimeEnvironment.getApplication().getString(titleId);
        // A one-element array lets the lambda hand the matching dialog back out of waitFor.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The isShowing check skips listed dialogs that were dismissed earlier, so a
                // closed dialog with the same title is not returned.
                if (dialog.isShowing() && dialog instanceof AlertDialog && title(dialog).equals(wanted)) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the button's handler posted, so callers can assert on its effects
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
