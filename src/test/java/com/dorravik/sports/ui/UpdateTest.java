/*
 * Starts MainActivity behind the licence check and waits for its update check on resume to launch
 * the package installer. Then it checks the force-update toast, the progress window, the installer
 * intent, and that the downloaded file matches the build's package byte for byte.
 */
package com.dorravik.sports.ui;

import android.app.Dialog;
import android.content.Intent;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.view.FloatWindows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Self-update when the main screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void newerVersionDownloadsWithProgressAndStartsInstaller() throws Exception {
        AppHost.behindLicenceCheck();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent installer = null;
        // The loop allows at most 150 rounds of 200 ms, about 30 seconds of looper time, and
        // getNextStartedActivity stays null until something starts.
        for (int i = 0; i < 150 && installer == null; i++) {
            AppHost.run(200);
            installer = Shadows.shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("installer started", installer);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.force_update)));
        FloatWindows progress = null;
        // The progress window is found among all dialogs ever shown, because it has already closed
        // once the installer starts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof FloatWindows) progress = (FloatWindows) d;
        assertNotNull("progress window shown", progress);
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is handed over through the app's file provider as a content URI, not as a file
        // path.
        assertEquals("content://com.dorravik.sports.fileprovider/download/com.dorravik.sports.apk", installer.getData().toString());
        // The portal stand-in serves the build's own package as the new version.
        assertArrayEquals(Files.readAllBytes(new File("target/resources.ap_").toPath()),
                Files.readAllBytes(new File(a.getFilesDir(), "download/com.dorravik.sports.apk").toPath()));
    }
}
