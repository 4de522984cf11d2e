/*
 * Drives Main the way a user would, against the portal server. Each test starts Main for a saved
 * user. It then acts on the navigation drawer or the options menu, and checks the result both in
 * the activity and in the portal's stored settings. choose and tap find a drawer entry by its menu
 * id anywhere in the view tree and click it, and shown reads whichever fragment currently fills
 * the content area.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;

import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.Dial;

import org.junit.Test;

import portal.Portal;

/** Main's dial item turns remote office on first; its menu item leaves. */
public class MainTest extends PortalTest {

    /** Taps the drawer's item, as a person does: the drawer then marks it checked. */
    static void choose(Main main, int item) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        tap(navigation, item);
        // The condition is already true, so the loop in waitFor never runs and only its final
        // idle() runs, which processes the work the click queued on the main looper.
        waitFor(() -> true);
    }

    /**
     * Depth-first search of the view tree for the NavigationMenuItemView whose item id matches. It
     * returns true as soon as one click is performed, so only the first match is clicked. It
     * returns false when no such view exists, and choose ignores that result.
     */
    private static boolean tap(View view, int item) {
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData().getItemId() == item) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null while no fragment is attached to content_main, so the instanceof check in waitFor keeps
     * waiting until the Dial fragment replaces it.
     */
    static Object shown(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void dialWithRemoteOfficeOffAsksAndOkTurnsItOnAndShowsDial() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        choose(main, R.id.dial);
        // Confirming the warning dialog is what triggers the remote-office request; without it the
        // Dial fragment never appears and waitFor times out.
        click(waitForDialog(R.string.warning), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(main) instanceof Dial);
        assertTrue(main.getRemoteOfficeState());
        // These assertions read the portal's own copy of the settings, so they pass only if the
        // activation request reached the server carrying that number and left busy forwarding
        // inactive.
        assertEquals("true", Portal.setting(ANA, "UserRemoteOffice").getString("isActive"));
        assertEquals("5512345678", Portal.setting(ANA, "UserRemoteOffice").getString("Value"));
        assertEquals("false", Portal.setting(ANA, "UserCallForwardingBusy").getString("isActive"));
    }

    @Test
    public void leaveClosesMain() {
        Main main = startMain(BETO, BETO_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_leave);
        assertTrue(main.isFinishing());
    }
}
