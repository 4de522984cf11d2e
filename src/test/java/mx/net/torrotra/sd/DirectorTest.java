/*
 * Checks the settings panel, Director, which is Main's home screen, against the settings the
 * portal holds for each user. It covers what the panel loads, what its switches and number fields
 * send, and the warning when remote office and a forward would both be on. It also covers refresh,
 * rotation, lost network and a refused password. The helpers reach rows, number fields and
 * switches inside the panel's ListView.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import mx.net.torrotra.sd.activity.LoginActivity;
import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.Director;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.Portal;

/** The settings panel, Main's home. */
public class DirectorTest extends PortalTest {

    /**
     * getChildAt counts only laid-out children, so positions past the visible rows return null.
     */
    private static View row(Main main, int position) {
        return ((ListView) main.findViewById(R.id.listView)).getChildAt(position);
    }

    /**
     * Finds a switch whose id equals its index: 0 to 3 for the four setting rows and 4 to 6 for
     * the feature switches. The search covers the whole list, so these ids must be unique within
     * it.
     */
    private static Switch toggle(Main main, int id) {
        return main.findViewById(R.id.listView).findViewById(id);
    }

    private static EditText number(Main main, int position) {
        return row(main, position).findViewById(R.id.itemNum);
    }

    /** Waits until the panel holds a new adapter, as each request ends by reloading it. */
    private static void waitForReload(Main main, ListAdapter before) {
        ListView list = main.findViewById(R.id.listView);
        // Five children are the four setting rows plus the features row. A new adapter with all
        // five laid out marks the end of the reload.
        waitFor(() -> list.getAdapter() != before && list.getChildCount() == 5);
    }

    private static ListAdapter adapter(Main main) {
        return ((ListView) main.findViewById(R.id.listView)).getAdapter();
    }

    private static JSONObject setting(String user, String key) throws Exception {
        return Portal.setting(user, key);
    }

    @Test
    public void loadsTheUsersSettings() {
        Main main = startMain(ANA, ANA_PASSWORD);
        String[] titles = {"Oficina remota", "Desvío de llamadas", "Desvío si no contesta", "Desvío si ocupado"};
        String[] numbers = {"5512345678", "5550001111", "5550003333", "5550002222"};
        // For this user, only the busy forward starts on.
        boolean[] on = {false, false, false, true};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) row(main, i).findViewById(R.id.itemTitle)).getText().toString());
            assertEquals(numbers[i], number(main, i).getText().toString());
            assertEquals(on[i], toggle(main, i).isChecked());
        }
        // the features row: anonymous call on, rejection off, do not disturb on (message "Error" reads Extra)
        assertTrue(toggle(main, 4).isChecked());
        assertFalse(toggle(main, 5).isChecked());
        assertTrue(toggle(main, 6).isChecked());
    }

    @Test
    public void aSwitchSendsItsSettingAndThePanelShowsWhatThePortalHolds() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        ListAdapter before = adapter(main);
        // The number is typed before the switch flips, so the request carries the new value.
        number(main, 1).setText("5557778888");
        toggle(main, 1).setChecked(true);
        waitForReload(main, before);
        // The portal keeps isActive and Value as strings, so the checks compare text.
        assertEquals("true", setting(ANA, "UserCallForwardingAlways").getString("isActive"));
        assertEquals("5557778888", setting(ANA, "UserCallForwardingAlways").getString("Value"));
        assertTrue(toggle(main, 1).isChecked());
        assertEquals("5557778888", number(main, 1).getText().toString());

        before = adapter(main);
        toggle(main, 6).setChecked(false);
        waitForReload(main, before);
        assertEquals("false", setting(ANA, "DoNotDisturb").getString("isActive"));
        assertFalse(toggle(main, 6).isChecked());
    }

    @Test
    public void remoteOfficeAgainstAnActiveForwardAsksAndOkTurnsTheForwardOff() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        ListAdapter before = adapter(main);
        // This user has the busy forward on, so turning remote office on raises the warning, and
        // OK turns that forward off.
        toggle(main, 0).setChecked(true);
        click(waitForDialog(R.string.warning), DialogInterface.BUTTON_POSITIVE);
        waitForReload(main, before);
        assertEquals("true", setting(ANA, "UserRemoteOffice").getString("isActive"));
        assertEquals("false", setting(ANA, "UserCallForwardingBusy").getString("isActive"));
        assertTrue(toggle(main, 0).isChecked());
        assertFalse(toggle(main, 3).isChecked());
        // Main's own remote office state follows the panel, since the call screens read it.
        assertTrue(main.getRemoteOfficeState());
    }

    @Test
    public void aForwardAgainstRemoteOfficeAsksAndCancelPutsTheSwitchesBack() throws Exception {
        // This user starts with remote office on, so a forward raises the warning.
        Main main = startMain(BETO, BETO_PASSWORD);
        toggle(main, 2).setChecked(true);
        click(waitForDialog(R.string.warning), DialogInterface.BUTTON_NEGATIVE);
        // Cancel puts the forward switch back off and leaves remote office on; the portal's value
        // shows nothing was sent.
        assertFalse(toggle(main, 2).isChecked());
        assertTrue(toggle(main, 0).isChecked());
        assertEquals("false", setting(BETO, "UserCallForwardingNoAnswer").getString("isActive"));

        ListAdapter before = adapter(main);
        toggle(main, 2).setChecked(true);
        click(waitForDialog(R.string.warning), DialogInterface.BUTTON_POSITIVE);
        waitForReload(main, before);
        assertEquals("true", setting(BETO, "UserCallForwardingNoAnswer").getString("isActive"));
        assertEquals("false", setting(BETO, "UserRemoteOffice").getString("isActive"));
    }

    @Test
    public void enterInANumberFieldSendsAllFour() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        ListAdapter before = adapter(main);
        number(main, 2).setText("5554443333");
        number(main, 3).setText("5552221111");
        // Enter in one field sends all four numbers, so row 3's typed value is stored as well. The
        // busy forward becomes active and remote office stays off.
        number(main, 2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForReload(main, before);
        assertEquals("5554443333", setting(ANA, "UserCallForwardingNoAnswer").getString("Value"));
        assertEquals("5552221111", setting(ANA, "UserCallForwardingBusy").getString("Value"));
        assertEquals("true", setting(ANA, "UserCallForwardingBusy").getString("isActive"));
        assertEquals("false", setting(ANA, "UserRemoteOffice").getString("isActive"));
    }

    @Test
    public void refreshShowsWhatThePortalNowHolds() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        // The change is made in the portal after the panel loaded, so only the refresh can show
        // it.
        setting(ANA, "UserAnonymousCallRejection").put("isActive", "true");
        ListAdapter before = adapter(main);
        director(main).onRefresh();
        waitForReload(main, before);
        assertTrue(toggle(main, 5).isChecked());
    }

    @Test
    public void aScreenTurnedWhileTheSettingsLoadShowsThemOnTheNewScreen() {
        saveCredentials(ANA, ANA_PASSWORD);
        ActivityController<Main> controller;
        synchronized (Portal.class) { // the portal answers once the screen has turned
            controller = Robolectric.buildActivity(Main.class).setup();
            controller.recreate();
        }
        // controller.get() is the recreated activity, so the loaded settings must land on the new
        // screen.
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.listView)).getChildCount() == 5);
    }

    @Test
    public void noNetworkShowsTheConnectionDialog() {
        Main main = startMain(ANA, ANA_PASSWORD);
        // With the network reported down, the refresh is expected to show the connection dialog
        // instead of loading.
        setNetwork(false, false);
        director(main).onRefresh();
        waitForDialog(R.string.error_conection_title);
    }

    @Test
    public void aRefusedPasswordEndsTheRetriesAndLeadsToLogin() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        // The portal's password changes after login, so the next request is refused with the saved
        // one.
        Portal.setPassword(ANA, "Cambiada1");
        toggle(main, 5).setChecked(true);
        click(waitForDialog(R.string.error_404_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(main));
        // Only one login request is sent: the refusal ends the retries instead of repeating the
        // call.
        assertEquals(1, Portal.requests.stream().filter(r -> r.contains("request=1&")).count());
    }

    private static Director director(Main main) {
        // The panel is the fragment placed in content_main.
        return (Director) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }
}
