/*
 * Covers the launch flow. With nothing saved, BelraVo starts Contract; with saved credentials it
 * logs in against the portal and starts Main. Contract's first button starts LoginActivity and its
 * second finishes the activity. started waits for the next launch, so the login request has time
 * to finish on its own thread.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.belravo.register.Contract_WEB;

import mx.net.torrotra.sd.activity.BelraVo;
import mx.net.torrotra.sd.activity.Contract;
import mx.net.torrotra.sd.activity.LoginActivity;
import mx.net.torrotra.sd.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash screen, then the terms or Main. */
public class StartTest extends PortalTest {

    @Test
    public void nothingSavedOpensContract() {
        BelraVo splash = Robolectric.setupActivity(BelraVo.class);
        assertEquals(Contract.class.getName(), started(splash));
    }

    @Test
    public void savedCredentialsLogInAndOpenMain() {
        saveCredentials(ANA, ANA_PASSWORD);
        BelraVo splash = Robolectric.setupActivity(BelraVo.class);
        assertEquals(Main.class.getName(), started(splash));
    }

    private static View button(Contract contract, int index) {
        ViewGroup content = contract.findViewById(android.R.id.content);
        // Expects the content's first child to be a Contract_WEB whose button list holds accept at
        // index 0 and decline at index 1. The cast fails if that layout changes.
        return ((Contract_WEB) content.getChildAt(0)).getButtons().get(index);
    }

    @Test
    public void contractAcceptOpensLoginAndDeclineCloses() {
        Contract contract = Robolectric.setupActivity(Contract.class);
        button(contract, 0).performClick();
        assertEquals(LoginActivity.class.getName(), started(contract));

        Contract declined = Robolectric.setupActivity(Contract.class);
        button(declined, 1).performClick();
        assertTrue(declined.isFinishing());
    }
}
