package com.dorravik.sports.ui;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.view.SubscribePlayDialog;
import com.dorravik.sports.view.SubscribeSwitchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Subscriptions from the channel list's EPG and their reminders. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * The portal's schedule starts programmes at 12:00 on channels 101 and 102. The JVM's zone puts
     * that noon LEAD after MainActivity.onCreate, after which the EPG is fetched: set at launch (for
     * the date formats the activity builds) and moved when onCreate ends. LEAD covers the rest of a
     * slow start on a busy machine and the keys; the reminder is then awaited in real time.
     */
    private static final long LEAD = 75_000;
    private static final long DAY = 86_400_000;

    private static void zone(long offset) {
        long s = Math.abs(offset) / 1000;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, String.format("%s%02d:%02d:%02d", offset < 0 ? "-" : "+", s / 3600, s / 60 % 60, s % 60)));
    }

    @Test
    public void futureProgrammeIsStoredClashSwapsAndReminderPlaysChannel() throws Exception {
        long launch = System.currentTimeMillis() / 1000 * 1000;
        long offset = Math.floorMod(DAY / 2 - launch - LEAD, DAY);
        final long start = launch + LEAD;
        zone(offset > DAY / 2 + 2 * 3_600_000 ? offset - DAY : offset);
        final long zoned = TimeZone.getDefault().getRawOffset();
        final long[] noon = {start};
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityPostCreated")) {
                        noon[0] = System.currentTimeMillis() / 1000 * 1000 + LEAD;
                        zone(zoned - (noon[0] - start));
                    }
                    return null;
                }));
        // A programme on air that an earlier run subscribed to: reminded as soon as the app starts.
        SubscribeItem earlier = new SubscribeItem();
        earlier.setEpg_id("earlier");
        earlier.setCh_id("201");
        earlier.setName("快乐生活");
        earlier.setStart(launch - 3_600_000);
        earlier.setEnd(launch + 3_600_000);
        VodDao.newInstances().insertSubscribeItem(earlier);
        MainActivity a = AppHost.startMain();
        assertEquals(1, reminders("快乐生活").size());
        AppHost.press(reminders("快乐生活").get(0).getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);

        // OK opens the channel list on channel 1; RIGHT its EPG at the programme on air; DOWN, OK.
        AppHost.press(a, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[午间节目]", stored());
        assertTrue(AppHost.texts(a).contains(a.getString(R.string.cancel)));
        // Channel 5's programme at the same start asks to swap; OK swaps.
        AppHost.press(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog swap = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SubscribeSwitchDialog && d.isShowing()) swap = d;
        AppHost.press(swap.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[篮球比赛]", stored());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a); // the reminder still comes after a pause
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);

        assertTrue("subscribed before the programmes start", System.currentTimeMillis() < noon[0]);
        while (System.currentTimeMillis() < noon[0] + 1500) AppHost.run(200);
        assertEquals(0, reminders("午间节目").size());
        assertEquals(1, reminders("篮球比赛").size());
        AppHost.press(reminders("篮球比赛").get(0).getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("CCTV-5体育", ((TextView) a.findViewById(R.id.bar_program_name)).getText().toString());
    }

    private static String stored() {
        List<String> names = new ArrayList<>();
        for (SubscribeItem item : VodDao.newInstances().queryAllSubscribe()) names.add(item.getName());
        return names.toString();
    }

    private static List<Dialog> reminders(String programme) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SubscribePlayDialog && d.isShowing()
                    && ((TextView) d.findViewById(R.id.sub_play_title)).getText().toString().contains(programme)) shown.add(d);
        }
        return shown;
    }
}
