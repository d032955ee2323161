package com.dorravik.sports;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branenor.helper.VKNetBossUtils;
import com.branenor.moudle.BraneNorPlayerIJKImpl;
import com.branenor.udppush.BraneNorPlayerMessageService;
import com.dorravik.portalstub.PortalServer;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * What the tests and the start command share: the box behind the licence check, the looper run
 * with real background threads, and what the screen shows.
 */
public class AppHost {
    /** The loopback address the portal stand-in and the app's epgip use. */
    public static final String HOST = System.getProperty("portal.host", "127.0.0.1");
    private static PortalServer portal;

    /**
     * A box that registered earlier: the portal stand-in answers on HOST and epgip holds it,
     * stored the way AAARegisterTask stores it. The update check and the broker point here too.
     */
    public static void behindLicenceCheck() throws Exception {
        if (portal == null) {
            portal = PortalServer.start(HOST, 80, 8080);
        }
        if (System.getProperty("portal.update.url") == null) { // a test may have turned the update off
            System.setProperty("portal.update.url", "http://" + HOST);
        }
        System.setProperty("amqp.host", "127.0.0.1");
        StartApplication.sharedPre.edit().putString("epgip", VKNetBossUtils.encrypt(HOST, "c%t/s6=-")).commit();
        // What Android does on bindService and Robolectric doesn't: create the service and hand
        // its binder to the caller.
        Application app = StartApplication.getApp();
        Intent intent = new Intent(app, BraneNorPlayerMessageService.class);
        IBinder binder = Robolectric.buildService(BraneNorPlayerMessageService.class, intent).create().get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BraneNorPlayerMessageService.class), binder);
    }

    /** Runs the main looper for ms of simulated time, giving background threads real time too. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** MainActivity behind the licence check on a TV-sized screen, run until it plays. */
    public static MainActivity startMain() throws Exception {
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        behindLicenceCheck();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        createSurfaces(activity.getWindow().getDecorView());
        run(4000);
        return activity;
    }

    /**
     * What the window system does for each SurfaceView shown and Robolectric doesn't: creates its
     * surface, telling the holder's callbacks (the player starts on it).
     */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs the looper (at most ms) until done. */
    public static boolean until(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 500) run(500);
        return done.getAsBoolean();
    }

    /**
     * Puts this machine in the time zone where the wall clock reads hour:minute now, so that a
     * test meets the portal's daily schedule at a known time of day. Set it before the app starts.
     */
    public static void localTime(int hour, int minute) {
        long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000, 1440);
        if (offset > 720) offset -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The player stand-in behind an activity's BraneNorPlayerIJKImpl field. */
    public static IjkMediaPlayer player(Activity activity, String field) {
        return ReflectionHelpers.<BraneNorPlayerIJKImpl>getField(activity, field).getMediaPlayer();
    }

    /** What the player stand-in was given to play. */
    public static String source(IjkMediaPlayer player) {
        return ReflectionHelpers.getField(player, "mDataSource");
    }

    /** The texts shown: the activity's window, then each dialog over it. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View root : roots(activity)) collect(root, out);
        return out;
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the activity's window and each dialog over it, centred, into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        List<View> roots = roots(activity);
        View decor = roots.get(0);
        int w = decor.getRootView().getWidth(), h = decor.getRootView().getHeight();
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            if (root != decor) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            } else {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            }
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - root.getMeasuredWidth()) / 2f, (h - root.getMeasuredHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Presses each key on the window of root as a user does: down and up go to the focused view's
     * chain (and the activity), and an arrow nobody took moves the focus as the system does. A key
     * takes the window out of touch mode first, as on a device.
     */
    public static void press(View root, int... codes) {
        for (int code : codes) {
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(root, "getViewRootImpl"), "ensureTouchMode",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
            boolean taken = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = root.findFocus();
            if (!taken && direction != 0 && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            run(300);
        }
    }

    /**
     * Presses keys on the activity's window. Robolectric's getCurrentFocus answers only what it is
     * told, so it is told the focused view before each key.
     */
    public static void press(Activity activity, int... codes) {
        View decor = activity.getWindow().getDecorView();
        for (int code : codes) {
            Shadows.shadowOf(activity).setCurrentFocus(decor.findFocus());
            press(decor, code);
        }
    }
}
