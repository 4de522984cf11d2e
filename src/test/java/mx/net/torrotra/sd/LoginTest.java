package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import mx.net.torrotra.sd.activity.LoginActivity;
import mx.net.torrotra.sd.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        Intent next = waitForStarted(activity);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = activity.getSharedPreferences("Mis Preferencias", Context.MODE_PRIVATE);
        assertEquals(ANA, preferences.getString("Usuario", ""));
        assertEquals(ANA_PASSWORD, preferences.getString("Password", ""));
    }
}
