/*
 * Drives the launch as a Robolectric test with native graphics and the LaidOutWebView shadow, so
 * the terms screen's WebView gets a frame for its buttons. The loop below decides when the app has
 * settled. The last activity shown is then drawn into a bitmap.
 */
package mx.net.torrotra.sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import mx.net.torrotra.sd.activity.BelraVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import portal.Portal;

/**
 * The start command (README): launches the manifest's launcher activity against the portal stand-in,
 * follows each activity it starts until none starts for two seconds, prints which one shows and saves
 * its screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LaidOutWebView.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Portal.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("mx.net.torrotra.sd", BelraVo.class.getName());
        Activity shown = Robolectric.buildActivity(BelraVo.class, launcher).setup().get();
        // Each pass advances the main looper by 100 ms and sleeps 50 ms of real time for
        // background threads, adding 150 to quiet when nothing starts. Fourteen passes in a row
        // without a start end the loop (14 × 150 = 2100). Any start resets quiet to zero.
        for (long quiet = 0; quiet < 2000; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Only the current activity's started intents are checked; once the next one is built,
            // the earlier one is no longer watched.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null) {
                quiet += 150;
                continue;
            }
            quiet = 0;
            // The class comes from the intent's component. asSubclass throws ClassCastException if
            // it is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("Showing: " + shown.getClass().getName());

        View screen = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }
}
