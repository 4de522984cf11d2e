package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.Dial;

import org.junit.Test;

import portal.Portal;

/** Job 6: the dialpad and the call through the portal. */
public class DialTest extends PortalTest {

    private static void press(Main main, int key) {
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
        assertEquals("5*#", typed(main));
        main.findViewById(R.id.backpace).performClick();
        assertEquals("5*", typed(main));
        main.findViewById(R.id.backpace).performLongClick();
        assertEquals("", typed(main));

        for (int key : new int[] {R.id.n5, R.id.n5, R.id.n6, R.id.n6, R.id.n7, R.id.n7, R.id.n8, R.id.n8, R.id.n9, R.id.n9}) {
            press(main, key);
        }
        main.findViewById(R.id.btn_call).performClick();
        waitForDialog(R.string.call_made);
        assertEquals(1, Portal.requests.stream().filter(r -> r.contains("request=3&llamada=5566778899&")).count());
    }
}
