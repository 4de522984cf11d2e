/*
 * Checks push handling in both directions. PushRegister run with a token must record it at the
 * push endpoint and at the portal. A notification-style message handed to
 * MyFirebaseMessagingService must post exactly one notification whose tap opens BelraVo.
 */
package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import mx.net.torrotra.sd.activity.BelraVo;
import mx.net.torrotra.sd.utils.MyFirebaseMessagingService;
import mx.net.torrotra.sd.utils.PushRegister;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/** The token reaches the push server and the portal; a message shows a notification. */
public class PushTest extends PortalTest {

    @Test
    public void pushRegisterSendsTheTokenToBothServers() {
        new PushRegister(RuntimeEnvironment.getApplication(), "token-ana-1", ANA, ANA_PASSWORD).execute();
        // Only the portal token is waited for. The push-server map is checked right after without
        // waiting, so that request must already have been received by then.
        waitFor(() -> "token-ana-1".equals(Portal.portalTokens.get(ANA)));
        assertEquals(1, Portal.pushTokens.size());
        assertEquals("token-ana-1", Portal.pushTokens.values().iterator().next());
    }

    @Test
    public void aNotificationMessageShowsItsBodyAndOpensTheApp() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Tiene una llamada perdida");
        // onMessageReceived is called directly on the service built by setupService, and the
        // notification manager is read immediately with no waiting.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("SD Móvil", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tiene una llamada perdida", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent shows which activity a tap on the notification would
        // start.
        assertEquals(BelraVo.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
