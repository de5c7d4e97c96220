/*
 * Launches the app as a launcher would: it resolves the package's MAIN/LAUNCHER activity from the
 * manifest, starts it against StandIn.server, waits for the splash image, prints the countdown
 * label at each step and checks that NearByActivity is started at the end. The printed lines
 * report progress when the test is run by hand.
 */
package com.norbero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: start the launcher activity named in the manifest, against the stand-in server,
 * and run the splash to its end. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Reading StandIn.server starts the server and sets the address properties before the app
        // reads them.
        System.out.println("server: " + StandIn.server.httpPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher activity found for the package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        StandIn.await(() -> ((ImageView) splash.findViewById(R.id.img_start)).getDrawable() != null);
        System.out.println(cls.getSimpleName() + " shows the splash image");
        // The ticks total 3500 ms, three seconds of countdown plus the last 500 ms before the next
        // screen opens, and the label is printed before each tick.
        for (int tick : new int[]{1000, 1000, 1000, 500}) {
            System.out.println(cls.getSimpleName() + " shows: " + ((TextView) splash.findViewById(R.id.tv_djs)).getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tick));
        }
        StandIn.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("next screen: " + next.getComponent().getClassName());
        assertEquals("com.norbero.activity.NearByActivity", next.getComponent().getClassName());
    }
}
