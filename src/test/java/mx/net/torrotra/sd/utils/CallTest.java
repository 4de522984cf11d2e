/*
 * Exercises Call.makeCall against the portal. The number is reduced to digits before it is sent. A
 * number with no digits gets the portal's 400 answer and the connection-error dialog, while a
 * wrong password ends with no dialog showing.
 */
package mx.net.torrotra.sd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import mx.net.torrotra.sd.PortalTest;
import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import portal.Portal;

/** utils.Call: the number it sends and what each answer of the portal shows. */
public class CallTest extends PortalTest {

    @Test
    public void sendsDigitsOnly() {
        LoginActivity context = Robolectric.setupActivity(LoginActivity.class);
        new Call("+52 (55) 1122-3344", context).makeCall(ANA, ANA_PASSWORD);
        waitForDialog(R.string.call_made);
        // Reducing "+52 (55) 1122-3344" to digits gives "525511223344". The surrounding ampersands
        // in the filter require it to be a whole parameter value between two others.
        assertEquals(1, Portal.requests.stream().filter(r -> r.contains("&llamada=525511223344&")).count());
    }

    @Test
    public void aRefusedRequestShowsTheConnectionErrorAndA401NothingMore() {
        LoginActivity context = Robolectric.setupActivity(LoginActivity.class);
        new Call("sin número", context).makeCall(ANA, ANA_PASSWORD);
        waitForDialog(R.string.error_conection_title).dismiss();

        new Call("5511223344", context).makeCall(ANA, "Otra2024");
        // The second call's password differs from the stored one, so the portal answers 401. Two
        // logged requests prove it was sent, and the condition also requires that no dialog is
        // showing.
        waitFor(() -> Portal.requests.size() == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }
}
