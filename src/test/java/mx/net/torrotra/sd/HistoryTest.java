/*
 * Checks Main's History screen. Rows come newest first with name, phone, date and a type icon, and
 * menu filters keep missed, received or made calls. It also covers clearing and refreshing, a
 * screen turned during loading, and a tap that calls or asks for remote office. history is shared
 * with DialTest: it switches to History and waits for an exact number of rows.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.Portal;

/** The call log, its filters, refresh and clear, and a tap that calls. */
public class HistoryTest extends PortalTest {

    static RecyclerView history(Main main, int rows) {
        MainTest.choose(main, R.id.history);
        waitFor(() -> MainTest.shown(main) instanceof History && main.findViewById(R.id.recyclerViewHistory) != null);
        RecyclerView list = main.findViewById(R.id.recyclerViewHistory);
        // The wait needs both a bound adapter and exactly the expected row count.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void filter(Main main, RecyclerView list, int item, int rows) {
        // Filters are options menu items; each one is followed by a wait for the filtered row
        // count.
        shadowOf(main).clickMenuItem(item);
        waitFor(() -> list.getChildCount() == rows);
    }

    @Test
    public void newestFirstWithItsTypeAndFilters() {
        Main main = startMain(ANA, ANA_PASSWORD);
        // This user's log holds five calls.
        RecyclerView list = history(main, 5);
        assertEquals("Marta Gil", text(list, 0, R.id.name));
        assertEquals("5511223344", text(list, 0, R.id.phone));
        // Dates show to the second.
        assertEquals("2026-12-13 08:05:59", text(list, 0, R.id.date));
        assertEquals("2026-12-09 20:30:00", text(list, 4, R.id.date)); // a time with no fraction of a second
        ImageView icon = list.getChildAt(1).findViewById(R.id.icon_type);
        // The second row is a missed call, shown with the missed icon.
        assertEquals(R.drawable.ic_call_missed, shadowOf(icon.getBackground()).getCreatedFromResId());

        filter(main, list, R.id.action_missed_only, 1);
        assertEquals("Jorge Ruiz", text(list, 0, R.id.name));
        filter(main, list, R.id.action_received_only, 2);
        filter(main, list, R.id.action_made_only, 2);
        // The made-only filter still lists the newest call first.
        assertEquals("2026-12-13 08:05:59", text(list, 0, R.id.date));
        filter(main, list, R.id.action_all_calls, 5);
    }

    @Test
    public void clearEmptiesTheLogAndRefreshLoadsItAgain() throws Exception {
        Main main = startMain(ANA, ANA_PASSWORD);
        RecyclerView list = history(main, 5);
        View noCalls = main.findViewById(R.id.noCall);
        assertEquals(View.GONE, noCalls.getVisibility());

        filter(main, list, R.id.action_received_only, 2);
        // Clearing while the received filter is on still leaves no rows, and the empty-log view
        // appears.
        shadowOf(main).clickMenuItem(R.id.action_clear);
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, noCalls.getVisibility());
        // The portal's log is restored, so the refresh must load all five rows again and hide the
        // empty-log view.
        Portal.reset();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitFor(() -> list.getChildCount() == 5);
        assertEquals(View.GONE, noCalls.getVisibility());
    }

    @Test
    public void aScreenTurnedWhileTheLogLoadsShowsTheNewScreen() {
        saveCredentials(ANA, ANA_PASSWORD);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // The settings panel must finish loading before the switch to History.
        waitFor(() -> ((android.widget.ListView) controller.get().findViewById(R.id.listView)).getChildCount() == 5);
        synchronized (Portal.class) { // the portal answers once the screen has turned
            MainTest.choose(controller.get(), R.id.history);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames build its menu
            controller.recreate();
        }
        // After recreate, the new screen shows the settings panel's five rows.
        waitFor(() -> ((android.widget.ListView) controller.get().findViewById(R.id.listView)).getChildCount() == 5);
    }

    @Test
    public void aTapCallsWithRemoteOfficeOnElseAsks() throws Exception {
        // This user's remote office is off, so a tap asks, and cancel sends no call request.
        Main ana = startMain(ANA, ANA_PASSWORD);
        history(ana, 5).getChildAt(0).performClick();
        click(waitForDialog(R.string.warning), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, Portal.requests.stream().filter(r -> r.contains("request=3&")).count());

        // This user has remote office on, so the tap on their one call sends it.
        Main beto = startMain(BETO, BETO_PASSWORD);
        history(beto, 1).getChildAt(0).performClick();
        waitForDialog(R.string.call_made);
        assertEquals(1, Portal.requests.stream().filter(r -> r.contains("request=3&llamada=5566778899&")).count());
    }
}
