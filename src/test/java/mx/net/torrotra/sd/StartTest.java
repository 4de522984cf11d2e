package mx.net.torrotra.sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import mx.net.torrotra.sd.activity.BelraVo;
import mx.net.torrotra.sd.activity.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void nothingSavedOpensContract() {
        ActivityController<BelraVo> controller = Robolectric.buildActivity(BelraVo.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Contract.class.getName(), next.getComponent().getClassName());
    }
}
