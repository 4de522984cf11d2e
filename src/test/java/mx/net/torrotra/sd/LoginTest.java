/*
 * Checks LoginActivity against the portal. A known user opens Main and is saved, and a wrong
 * password or unknown user shows its dialog. Fields are checked before any request, and blanks are
 * dropped while symbols are encoded. The show-password button reveals the password only while
 * held. login types both fields into a fresh activity and presses next.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import mx.net.torrotra.sd.activity.LoginActivity;
import mx.net.torrotra.sd.activity.Main;
import mx.net.torrotra.sd.fragment.Dial;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.Portal;

/** The login screen against the portal stand-in, and the rules its fields go through. */
public class LoginTest extends PortalTest {

    /**
     * Each call builds and resumes a new activity, so earlier input does not carry over.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.user)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.next).performClick();
        return activity;
    }

    @Test
    public void knownUserOpensMainAndIsSaved() {
        LoginActivity activity = login(ANA, ANA_PASSWORD);
        assertEquals(Main.class.getName(), started(activity));
        // Both values are saved under the keys Usuario and Password.
        assertEquals(ANA, saved("Usuario"));
        assertEquals(ANA_PASSWORD, saved("Password"));
    }

    @Test
    public void wrongPasswordShowsItsDialogAndClearsWhatWasSaved() {
        // Credentials are saved first, so the test can see a refused login empty them.
        saveCredentials(ANA, ANA_PASSWORD);
        LoginActivity activity = login(ANA, "Otra2024");
        click(waitForDialog(R.string.error_405_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", saved("Usuario"));
        assertEquals("", saved("Password"));
        // After OK, the activity started is the login screen again, not Main.
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void unknownUserShowsItsDialog() {
        login("nadie@oficina.example", "Clave2024");
        waitForDialog(R.string.error_404_title);
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        // An empty user name gives the empty-fields message.
        login("", ANA_PASSWORD);
        assertEquals(getString(R.string.empty_fields_message), message(waitForDialog(R.string.error_general)));
        // A user name without an at sign gives the wrong-username message.
        login("ana.oficina.example", ANA_PASSWORD);
        assertEquals(getString(R.string.wrong_username), message(waitForDialog(R.string.error_general)));
        login("@oficina.example", ANA_PASSWORD);
        // None of the three attempts reached the portal, the last one included, though no dialog
        // is checked for it.
        assertTrue(Portal.requests.isEmpty());
    }

    @Test
    public void blanksAreDroppedAndSymbolsEncoded() throws Exception {
        // The portal's password holds a plus and an ampersand. The user name is typed with
        // surrounding blanks and the password with a blank inside, so a success shows that the
        // blanks are dropped and the symbols encoded.
        Portal.setPassword(ANA, "Pa+ss&2024");
        LoginActivity activity = login(" ana@oficina.example ", "Pa+ss &2024");
        Intent intent = waitForStarted(activity);
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());

        // Main sends the saved, encoded password as it is: the panel loads, remote office turns on, the call goes
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        waitFor(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getChildCount() == 5);
        MainTest.choose(main, R.id.dial);
        // Remote office starts off, so choosing dial asks first, and OK turns it on in the portal.
        click(waitForDialog(R.string.warning), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> MainTest.shown(main) instanceof Dial && main.findViewById(R.id.idNumberDial) != null);
        assertEquals("true", Portal.setting(ANA, "UserRemoteOffice").getString("isActive"));
        // One key is enough for the call to be sent.
        DialTest.press(main, R.id.n5);
        main.findViewById(R.id.btn_call).performClick();
        waitForDialog(R.string.call_made);
    }

    @Test
    public void showPasswordButtonShowsWhileHeld() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText password = activity.findViewById(R.id.password);
        android.view.View show = activity.findViewById(R.id.btnShowPass);
        // A touch down shows the password as plain text; the touch up brings back
        // PasswordTransformationMethod.
        show.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        show.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The message view is still found after dismiss, so the text can be read once the dialog is
     * closed.
     */
    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        dialog.dismiss();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
