/*
 * Checks the welcome, select and activator screens and the registration task while every
 * activation, trial and registration request comes back refused. Screens are built with
 * Robolectric, driven by clicks or typed text, and observed through the next started intent,
 * toasts, dialogs and view visibility. Refusals arrive from worker threads, so each check polls
 * AppHost.run until the result shows on the main thread.
 */
package com.dorravik.sports.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.auth.AAARegisterResult;
import com.dorravik.sports.auth.AAARegisterTask;
import com.dorravik.sports.utils.MacUtils;
import com.dorravik.sports.view.LiveLoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence screens against the native stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceScreensTest {

    /** What the screen started next, once the refusal has come back from the worker threads. */
    private static Intent startedAfterRefusal(Activity a) {
        // Runs the main looper in 200 ms steps, at most 100 times (about 20 s), until an activity
        // start is queued; peek leaves it queued and get then takes it.
        for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) AppHost.run(200);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // Each screen gets an empty "3aips" list, the extra the welcome screen passes on to the
        // select screen.
        Intent it = new Intent(StartApplication.getApp(), cls).putStringArrayListExtra("3aips", new ArrayList<String>());
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    @Test
    public void welcomeShowsVersionAndMacThenTheRefusalAndOpensSelect() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The version line joins the version and the device MAC with a CR LF pair.
        assertEquals("V:1.0\r\nMAC:" + MacUtils.getMac(), ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        Intent next = startedAfterRefusal(a);
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringArrayListExtra("3aips"));
        assertTrue(AppHost.texts(a).contains(a.getString(R.string.activate_fail)));
        // The loading dialog, dismissed, stops swapping its circles.
        LiveLoadingDialog loading = ReflectionHelpers.getField(a, "mLoadingLayout");
        // The dialog is read from a private field, so the test follows that field's name.
        assertFalse(loading.isShowing());
        // The "current" counter of the circle animation is read twice, 3000 ms apart; an unchanged
        // value shows the swapping stopped once the dialog was dismissed.
        int swaps = ReflectionHelpers.getField(loading, "current");
        AppHost.run(3000);
        assertEquals(swaps, (int) ReflectionHelpers.getField(loading, "current"));
    }

    @Test
    public void selectPlanOpensActivator() {
        SelectActivity a = start(SelectActivity.class);
        a.findViewById(R.id.active_plan).performClick();
        assertEquals(ActivatorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectRefusedTrialToastsAndHidesTheTrialButton() {
        // The "trial" flag in shared preferences makes the trial button visible on start.
        StartApplication.sharedPre.edit().putBoolean("trial", true).commit();
        SelectActivity a = start(SelectActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.trial_period).getVisibility());
        a.findViewById(R.id.trial_period).performClick();
        // A refused trial toasts, finishes this screen and starts the select screen again; that
        // intent is used to build the next instance.
        Intent again = startedAfterRefusal(a);
        assertEquals(a.getString(R.string.trial_error), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        SelectActivity b = Robolectric.buildActivity(SelectActivity.class, again).setup().get();
        // The relaunched screen no longer offers the trial button.
        assertEquals(View.GONE, b.findViewById(R.id.trial_period).getVisibility());
    }

    @Test
    public void activatorDashesTheInputRefusesAShortCodeAndShowsTheRefusedFullOne() {
        ActivatorActivity a = start(ActivatorActivity.class);
        EditText input = a.findViewById(R.id.activator_input);
        View button = a.findViewById(R.id.activator_button);
        // A dash goes in after every fourth character, so six typed characters read "ABCD-EF".
        for (char c : "ABCDEF".toCharArray()) input.append(String.valueOf(c));
        assertEquals("ABCD-EF", input.getText().toString());
        button.performClick();
        // Six characters are short of the 16 needed: the screen toasts and shows its tip without
        // opening a dialog.
        assertEquals(a.getString(R.string.input_16bit_code), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activate_code_tip).getVisibility());

        // Ten more characters make 16, shown as four groups of four with three dashes, 19
        // characters in all.
        for (char c : "GHJKLMNPQR".toCharArray()) input.append(String.valueOf(c));
        assertEquals("ABCD-EFGH-JKLM-NPQR", input.getText().toString());
        button.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.activate_code_tip).getVisibility());
        // The refusal arrives from a worker thread, so the looper runs in 200 ms steps until the
        // fail icon shows.
        for (int i = 0; i < 100 && a.findViewById(R.id.activate_fail_icon).getVisibility() != View.VISIBLE; i++) AppHost.run(200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activate_fail_icon).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activate_fail_text).getVisibility());
        // The refusal toast appends the reason returned by the auth layer to the activate_fail
        // string.
        assertEquals(a.getString(R.string.activate_fail) + " activation refused", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void activatorBackspaceDeletesPastASeparator() {
        EditText input = start(ActivatorActivity.class).findViewById(R.id.activator_input);
        for (char c : "ABCDE".toCharArray()) input.append(String.valueOf(c));
        // "ABCD-E" loses E, then the dash, leaving "ABCD" with no trailing separator; a further
        // delete then removes D as a plain character.
        input.getText().delete(5, 6);
        input.getText().delete(4, 5);
        assertEquals("ABCD", input.getText().toString());
        input.getText().delete(3, 4);
        assertEquals("ABC", input.getText().toString());
    }

    /** Registration, which follows a granted activation, is refused too and says so to its caller. */
    @Test
    public void registerTaskReportsTheRefusal() {
        // A one-element array lets the anonymous listener hand its result back to the test method.
        final AAARegisterResult[] got = new AAARegisterResult[1];
        AAARegisterTask task = new AAARegisterTask().setOnResultListener(new AAARegisterTask.OnResultListener() {
            @Override
            public void onResult(AAARegisterResult result) {
                got[0] = result;
            }
        });
        // The auth host is set before execute; execute takes an empty string as its only argument.
        task.set3A("auth.example");
        task.execute("");
        // Waits up to 100 steps of 100 ms for the listener to be called.
        for (int i = 0; i < 100 && got[0] == null; i++) AppHost.run(100);
        assertEquals("44", got[0].CODE);
    }
}
