package mx.net.torrotra.sd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        Portal.start();
        Portal.reset();
    }

    protected static void saveCredentials(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Mis Preferencias", Context.MODE_PRIVATE).edit()
                .putString("Usuario", user).putString("Password", password).commit();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent waitForStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for an AlertDialog other than the request dialog (which has no title) and returns it. */
    protected static AlertDialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
