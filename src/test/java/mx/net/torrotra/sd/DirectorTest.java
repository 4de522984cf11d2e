package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import mx.net.torrotra.sd.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.Portal;

public class DirectorTest extends PortalTest {

    static ListView panel(Main main) {
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position);
    }

    @Test
    public void loadsTheUsersSettings() {
        saveCredentials(ANA, ANA_PASSWORD);
        Main main = Robolectric.setupActivity(Main.class);
        ListView list = panel(main);
        assertEquals("Oficina remota", ((TextView) row(list, 0).findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("5512345678", ((EditText) row(list, 0).findViewById(R.id.itemNum)).getText().toString());
        assertFalse(((Switch) row(list, 0).findViewById(0)).isChecked());
        assertTrue(((Switch) row(list, 3).findViewById(3)).isChecked());
    }
}
