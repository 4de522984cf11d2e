/*
 * Feeds each result code straight into UserPassWordAsync.onPostExecute, with no request made. It
 * then checks which dialog appears and whether confirming it clears the saved user. It also checks
 * whether any activity was started.
 */
package mx.net.torrotra.sd.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import mx.net.torrotra.sd.PortalTest;
import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each answer of the login request: its dialog, and whether it clears the saved credentials. */
public class UserPassWordAsyncTest extends PortalTest {

    private static void answer(int code, int title, boolean clears, boolean opensLogin) {
        saveCredentials(ANA, ANA_PASSWORD);
        LoginActivity context = Robolectric.setupActivity(LoginActivity.class);
        new UserPassWordAsync(context, 1).onPostExecute(code);
        click(waitForDialog(title), DialogInterface.BUTTON_POSITIVE);
        // Cleared credentials read back as an empty string because saved() defaults to empty.
        assertEquals("code " + code, clears ? "" : ANA, saved("Usuario"));
        assertEquals("code " + code, opensLogin, shadowOf(context).getNextStartedActivity() != null);
    }

    @Test
    public void refusalsShowTheirDialogs() {
        // Each row gives the code, the expected dialog title, whether the user is cleared, and
        // whether an activity starts. For example, 406 clears the user but starts nothing, while
        // 404 keeps the user and starts one.
        answer(401, R.string.error_405_title, true, true);
        answer(402, R.string.error_402_message, true, true);
        answer(404, R.string.error_404_title, false, true);
        answer(405, R.string.error_405_title, false, true);
        answer(406, R.string.error_406_title, true, false);
        answer(407, R.string.error_407_title, true, true);
        answer(409, R.string.app_name, false, true);
        answer(411, R.string.error_general, false, true);
        answer(420, R.string.error_420_title, false, true);
    }

    @Test
    public void a412GoesStraightToLogin() {
        LoginActivity context = Robolectric.setupActivity(LoginActivity.class);
        // For 412 no dialog is involved: the next started activity is read immediately and must be
        // LoginActivity.
        new UserPassWordAsync(context, 1).onPostExecute(412);
        assertEquals(LoginActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
