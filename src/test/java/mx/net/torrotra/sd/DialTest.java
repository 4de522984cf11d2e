/*
 * Drives the dialpad on Main's dial screen. Keys type into the number field, and backspace deletes
 * one character on click and everything on long click. The call key sends one call request, and
 * the placed call then shows first in History with the call-made icon. press is shared with
 * LoginTest.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.Dial;

import org.junit.Test;

import portal.Portal;

/** The dialpad and the call through the portal, which History then shows. */
public class DialTest extends PortalTest {

    /**
     * Sends a lone ACTION_DOWN at the view's origin with no ACTION_UP, so the keys are expected to
     * type on touch down.
     */
    static void press(Main main, int key) {
        main.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static String typed(Main main) {
        return ((TextView) main.findViewById(R.id.idNumberDial)).getText().toString();
    }

    @Test
    public void dialpadTypesDeletesAndCallsThroughThePortal() {
        Main main = startMain(BETO, BETO_PASSWORD);
        MainTest.choose(main, R.id.dial);
        waitFor(() -> MainTest.shown(main) instanceof Dial && main.findViewById(R.id.idNumberDial) != null);

        press(main, R.id.n5);
        press(main, R.id.a);
        press(main, R.id.g);
        // The a and g keys type the star and the hash.
        assertEquals("5*#", typed(main));
        main.findViewById(R.id.backpace).performClick();
        assertEquals("5*", typed(main));
        // A long click clears the whole field, where the click above removed only the last
        // character.
        main.findViewById(R.id.backpace).performLongClick();
        assertEquals("", typed(main));

        // Ten presses type 5566778899, the number the request must carry.
        for (int key : new int[] {R.id.n5, R.id.n5, R.id.n6, R.id.n6, R.id.n7, R.id.n7, R.id.n8, R.id.n8, R.id.n9, R.id.n9}) {
            press(main, key);
        }
        main.findViewById(R.id.btn_call).performClick();
        waitForDialog(R.string.call_made);
        // Exactly one such call request is sent, with the typed digits.
        assertEquals(1, Portal.requests.stream().filter(r -> r.contains("request=3&llamada=5566778899&")).count());

        // History now shows it first, as placed
        RecyclerView history = HistoryTest.history(main, 2);
        // The History list must show two rows for this user.
        assertEquals("5566778899", ((TextView) history.getChildAt(0).findViewById(R.id.phone)).getText().toString());
        ImageView icon = history.getChildAt(0).findViewById(R.id.icon_type);
        assertEquals(R.drawable.ic_call_made, shadowOf(icon.getBackground()).getCreatedFromResId());
    }
}
