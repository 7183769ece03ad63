/*
 * Boots the launcher activity under Robolectric so its startup can be watched, not checked.
 * Logging is sent to stdout before the test runs. The launch intent is then resolved and the
 * activity is driven to resumed. Finally the main looper runs for a while, so delayed startup work
 * also gets to log.
 */
package com.elvitro.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (no default include matches it): starts the launcher activity with the app's log on
 * stdout. Run by `mvn -q -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void logcatToStdout() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class name is resolved at run time, so the script follows the manifest
        // rather than a fixed class.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        // The idle time in seconds comes from the startapp.seconds system property, or 5 when it
        // is unset; for example, -Dstartapp.seconds=20 lets twenty seconds of posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("startapp.seconds", 5)));
        System.out.println("StartApp: " + a.getClass().getName() + " resumed");
    }
}
