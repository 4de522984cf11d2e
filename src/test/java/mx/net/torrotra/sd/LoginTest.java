package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

import mx.net.torrotra.sd.activity.LoginActivity;
import mx.net.torrotra.sd.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.Portal;

/** Job 3: the login screen against the portal stand-in, and the rules its fields go through. */
public class LoginTest extends PortalTest {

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
        assertEquals(ANA, saved("Usuario"));
        assertEquals(ANA_PASSWORD, saved("Password"));
    }

    @Test
    public void wrongPasswordShowsItsDialogAndClearsWhatWasSaved() {
        saveCredentials(ANA, ANA_PASSWORD);
        LoginActivity activity = login(ANA, "Otra2024");
        click(waitForDialog(R.string.error_405_title), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("", saved("Usuario"));
        assertEquals("", saved("Password"));
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void unknownUserShowsItsDialog() {
        login("nadie@oficina.example", "Clave2024");
        waitForDialog(R.string.error_404_title);
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        login("", ANA_PASSWORD);
        assertEquals(getString(R.string.empty_fields_message), message(waitForDialog(R.string.error_general)));
        login("ana.oficina.example", ANA_PASSWORD);
        assertEquals(getString(R.string.wrong_username), message(waitForDialog(R.string.error_general)));
        login("@oficina.example", ANA_PASSWORD);
        assertTrue(Portal.requests.isEmpty());
    }

    @Test
    public void blanksAreDroppedAndSymbolsEncoded() throws Exception {
        Portal.setPassword(ANA, "Cl+ave&20%24");
        LoginActivity activity = login(" ana@oficina.example ", "Cl+ave &20%24");
        assertEquals(Main.class.getName(), started(activity));
    }

    @Test
    public void showPasswordButtonShowsWhileHeld() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText password = activity.findViewById(R.id.password);
        android.view.View show = activity.findViewById(R.id.btnShowPass);
        show.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        show.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        dialog.dismiss();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
