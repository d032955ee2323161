package com.dorravik.sports;

import android.app.Activity;
import android.content.Intent;

import com.dorravik.sports.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The README's start command, not a test (surefire runs it only when named):
 * {@code mvn -q test -Dtest=StartApp -Dactivity=MainActivity}. It starts the named activity of
 * com.dorravik.sports.ui (WelcomeActivity, the launcher's, by default) with the real
 * StartApplication on a TV-sized screen, runs it for -Dseconds (10; 1 more for MainActivity, which
 * AppHost.startMain has run until it plays) of simulated time, saves
 * target/screen-<activity>.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "WelcomeActivity");
        Activity activity;
        if (name.equals("MainActivity")) {
            new ProcessBuilder("bash", ".ci/broker").inheritIO().start().waitFor();
            activity = AppHost.startMain();
        } else {
            RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
            Class<? extends Activity> cls = Class.forName("com.dorravik.sports.ui." + name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls).setup().get();
        }
        AppHost.run(Long.getLong("seconds", activity instanceof MainActivity ? 1 : 10) * 1000);
        File png = new File("target/screen-" + name + ".png");
        AppHost.screenshot(activity, png);
        System.out.println("Screen saved to " + png);
        for (String text : AppHost.texts(activity)) System.out.println(text);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("Started: " + next);
    }
}
