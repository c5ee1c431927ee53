/*
 * Robolectric smoke run of the app from its launcher entry. It prepares SchoolServer, builds each
 * activity through its full lifecycle, and runs the main looper so that network replies show. It
 * then saves a PNG of the window and follows the next activity that screen started, for at most
 * three screens. The fixed size qualifier and native graphics mode draw the screenshots at the
 * real pixels of a 360x640dp xhdpi screen.
 */
package com.alridex.veda;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user would: the school server stand-in, then the manifest's launcher activity and whatever it
 * opens over itself, each saved as a screenshot in target/screenshots/. Not in the default test run (surefire runs the
 * *Test classes): mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Runs before each test, so every run starts with the server's data laid anew.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void startsTheLauncherActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built from the manifest's launcher entry. Null means there is no launcher activity,
        // which the assert turns into a clear failure.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Intent next = launch;
        // Stops after three screens, or earlier when a screen starts nothing, so screens that keep
        // starting one another cannot loop forever. Files are named by step and class, for example
        // 0-A.png and then 1-B.png.
        for (int i = 0; next != null && i < 3; i++) {
            // The started intent must name an explicit component. An implicit one leaves
            // getComponent null, and the test fails here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle(3000);
            save(activity, i + "-" + type.getSimpleName() + ".png");
            // Takes the first intent this activity started, if any. Each started intent is
            // returned only once, so a second started screen of the same activity is not followed.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs the main looper for a while, so that the server's replies arrive and show. */
    private static void settle(long ms) throws InterruptedException {
        // Idles the looper every 20 ms for the whole period, even when replies arrive early, so
        // each screen adds about ms of wall time to the test.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, which setup() has measured to the configured screen:
        // 360x640dp at xhdpi's factor of 2 gives about 720x1280 px. A zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the file below
        // throws instead.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // The quality value 100 has no effect for PNG, which is lossless. The assert fails the
            // test if encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
