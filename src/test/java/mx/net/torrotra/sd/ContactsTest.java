/*
 * Checks the Contacts screen against the portal's data. It lists three contacts in name order with
 * their phones, and a tap with remote office on sends exactly one call request and shows the
 * call-made dialog.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.Contacts;

import org.junit.Test;

import portal.Portal;

/** The portal's contacts, sorted by name, and a tap that calls. */
public class ContactsTest extends PortalTest {

    @Test
    public void sortedByNameAndATapCalls() throws Exception {
        // Remote office is turned on in the portal before Main starts, so a tap takes the call
        // branch instead of the dialog.
        Portal.setting(ANA, "UserRemoteOffice").put("isActive", "true");
        Main main = startMain(ANA, ANA_PASSWORD);
        MainTest.choose(main, R.id.contacts);
        // The fragment's view is created only after the switch, so the wait covers both the
        // fragment and its list.
        waitFor(() -> MainTest.shown(main) instanceof Contacts && main.findViewById(R.id.recyclerViewContacts) != null);
        RecyclerView list = main.findViewById(R.id.recyclerViewContacts);
        // Three laid-out rows mean the background load has finished and its adapter is bound.
        waitFor(() -> list.getChildCount() == 3);

        String[] names = {"Fernández  Luisa", "Gil  Marta", "Ruiz  Jorge"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        // The row shows the phone with dashes, while the request below expects only its digits.
        assertEquals("55-1122-3344", ((TextView) list.getChildAt(1).findViewById(R.id.phone)).getText().toString());

        // Row 1 is the middle contact, whose phone was checked just above.
        list.getChildAt(1).performClick();
        waitForDialog(R.string.call_made);
        assertEquals(1, Portal.requests.stream().filter(r -> r.contains("request=3&llamada=5511223344&")).count());
    }
}
