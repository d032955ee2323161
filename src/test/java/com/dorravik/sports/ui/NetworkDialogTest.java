package com.dorravik.sports.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.view.NetworkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lost connection shows NetworkDialog; Settings opens the system settings, Exit finishes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDialogTest {

    /** The connection goes; the dialog that the screen shows for it. */
    private static NetworkDialog loseNetwork(Activity a) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(100);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Android adds a dialog's window only with the token of the screen it was built with.
            if (d instanceof NetworkDialog && d.isShowing() && d.getWindow().getAttributes().token != null) return (NetworkDialog) d;
        }
        throw new AssertionError("no network dialog shown");
    }

    private static void settingsThenExit(Activity a) {
        NetworkDialog dlg = loseNetwork(a);
        while (shadowOf(a).getNextStartedActivity() != null) ; // Welcome's own start of Select, once refused
        dlg.findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.settings/.Settings", settings.getComponent().flattenToShortString());
        assertFalse(dlg.isShowing() || a.isFinishing());
        dlg = loseNetwork(a);
        dlg.findViewById(R.id.exit).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void onWelcome() {
        settingsThenExit(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    /** A BaseActivity screen: catch-up play, bound to the message service as behind the check. */
    @Test
    public void onBaseActivityScreen() throws Exception {
        AppHost.behindLicenceCheck();
        settingsThenExit(Robolectric.buildActivity(EpgPlayActivity.class).setup().get());
    }

    /** Covered (paused, not stopped) and back: a speaker play command still reaches the screen, once. */
    @Test
    public void speakerPlayAfterPauseAndResume() throws Exception {
        AppHost.behindLicenceCheck();
        Activity a = Robolectric.buildActivity(EpgPlayActivity.class).setup().pause().resume().get();
        a.sendBroadcast(new Intent("com.dorravik.sports.speaker.play").putExtra("action", "next").putExtra("PlayIndex", "3"));
        AppHost.run(100);
        int relayed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseActivity")) {
            if (item.msg.equals("SPK PLAY action:next index:3")) relayed++;
        }
        assertEquals(1, relayed);
    }
}
