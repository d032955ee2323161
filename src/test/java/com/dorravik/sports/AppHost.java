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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.branenor.helper.VKNetBossUtils;
import com.branenor.udppush.BraneNorPlayerMessageService;
import com.dorravik.portalstub.PortalServer;
import com.dorravik.sports.app.StartApplication;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
        System.setProperty("portal.update.url", "http://" + HOST);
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

    /** A box has no touch screen: windows opened after this are out of touch mode, so key focus works. */
    public static void noTouch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Presses a key as the remote does: down and up to the window with key focus (the top
     * focusable dialog, else the activity), moving focus on an unhandled arrow as the system does.
     */
    public static void press(Activity activity, int keyCode) {
        View root = activity.getWindow().getDecorView();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root = d.getWindow().getDecorView();
            }
        }
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && direction != 0 && root.findFocus() != null) {
            View next = root.findFocus().focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        run(100);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(200);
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
}
