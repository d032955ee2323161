package com.dorravik.sports.ui;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.mvp.bean.LiveEpg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Catch-up from the EPG, time-shift on the main screen, at 15:40 local time. */
@RunWith(RobolectricTestRunner.class)
public class CatchupTimeshiftTest {
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    private final String today = day.format(new Date());
    private final String yesterday = day.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));

    @BeforeClass
    public static void at1540() {
        AppHost.localTime(15, 40);
        // No self-update at start: its installer would be the next activity started.
        System.setProperty("portal.update.url", "http://" + AppHost.HOST + ":1");
    }

    /**
     * MainActivity once the EPG of today and yesterday of #5, #21 and #22 has come. Each test waits
     * for the same, so the next test's activity finds it stored rather than still being fetched.
     */
    private MainActivity startWithEpg() throws Exception {
        MainActivity act = AppHost.startMain();
        assertTrue(AppHost.until(() -> {
            for (String channel : new String[] {"102", "201", "202"}) {
                Map<String, ?> days = act.mAllChannelEpgList.get(channel);
                if (days == null || !days.containsKey(today) || !days.containsKey(yesterday)) return false;
            }
            return true;
        }, 300000));
        return act;
    }

    /** OK on the focused programme row: its time, date and title must be what catch-up gets. */
    private static Intent okOnProgramme(MainActivity act, String date) {
        View row = act.getWindow().getDecorView().findFocus();
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        Intent intent = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(EpgPlayActivity.class.getName(), intent.getComponent().getClassName());
        LiveEpg chosen = programmes(intent).get(intent.getIntExtra("epg_pos", -1));
        assertEquals(date, chosen.getDate());
        assertEquals(((TextView) row.findViewById(R.id.epg_item_time)).getText(), chosen.getStart_time() + "-" + chosen.getEnd_time());
        assertEquals(((TextView) row.findViewById(R.id.epg_item_name)).getText(), chosen.getEpg_title());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static List<LiveEpg> programmes(Intent intent) {
        return (List<LiveEpg>) intent.getSerializableExtra("epg_list");
    }

    @Test
    public void okOnAPastProgrammePlaysItWithSeekPauseAndNext() throws Exception {
        MainActivity act = startWithEpg();
        // #22 records nothing: its morning programme, over, offers no catch-up.
        AppHost.press(act, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT,
                KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertNull(Shadows.shadowOf(act).getNextStartedActivity());
        // #21 (up from #22), the day before: its evening programme.
        AppHost.press(act, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT,
                KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT);
        Intent evening = okOnProgramme(act, yesterday);
        // The list again, today on #21: the programme before the one on air.
        AppHost.press(act, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP);
        okOnProgramme(act, today);

        ActivityController<EpgPlayActivity> playing = Robolectric.buildActivity(EpgPlayActivity.class, evening).setup();
        EpgPlayActivity play = playing.get();
        AppHost.createSurfaces(play.getWindow().getDecorView());
        AppHost.run(1000);
        IjkMediaPlayer player = AppHost.player(play, "mPlayer");
        List<LiveEpg> list = programmes(evening);
        int pos = evening.getIntExtra("epg_pos", -1);
        assertTrue(player.isPlaying() && AppHost.source(player).endsWith(list.get(pos).getMedia_code()));
        AppHost.press(play, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT); // 18 s a step of an hour
        long ahead = player.getCurrentPosition();
        assertTrue(ahead > 30000); // a few seconds played, the rest sought
        AppHost.press(play, KEYCODE_DPAD_LEFT);
        assertTrue(player.getCurrentPosition() < ahead - 10000);
        AppHost.press(play, KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        AppHost.press(play, KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS); // to the end: the next programme plays
        assertTrue(player.isPlaying() && AppHost.source(player).endsWith(list.get(pos + 1).getMedia_code()));
        AppHost.run(11000); // the info bar hides
        AppHost.press(play, KEYCODE_VOLUME_UP); // its view stays up 2 s, but leaves with the screen
        View volume = ReflectionHelpers.getField(play, "mViewVolumeFloat");
        assertTrue(volume.isAttachedToWindow());
        AppHost.press(play, KEYCODE_BACK);
        assertEquals(play.getString(R.string.press_again_to_exits_playback), ShadowToast.getTextOfLatestToast());
        assertFalse(play.isFinishing());
        AppHost.press(play, KEYCODE_BACK);
        assertTrue(play.isFinishing());
        playing.destroy();
        AppHost.run(100);
        assertFalse(volume.isAttachedToWindow());
    }

    @Test
    public void leftOnATimeShiftChannelSeeksBehindLiveUpToTheLimit() throws Exception {
        MainActivity act = startWithEpg();
        View screen = act.getWindow().getDecorView();
        AppHost.press(act, KEYCODE_5); // CCTV-5, time-shift, on air 12:00-18:00
        AppHost.run(2000);
        AppHost.press(act, KEYCODE_DPAD_LEFT);
        View shift = act.findViewById(R.id.main_timeshift_bg);
        assertEquals(View.VISIBLE, shift.getVisibility());
        assertEquals(R.id.progress_bar, screen.findFocus().getId());
        AppHost.press(act, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT); // 0.5% of six hours a step
        IjkMediaPlayer player = AppHost.player(act, "mVKPlayer");
        assertTrue(player.getCurrentPosition() > 300000 && player.getCurrentPosition() < 360000);
        for (int i = 0; i < 150; i++) { // held down: no further than 210 minutes back
            screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KEYCODE_DPAD_LEFT, i));
        }
        assertEquals("Time shift reach max time 1260 seconds.", ShadowToast.getTextOfLatestToast());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KEYCODE_DPAD_LEFT));
        AppHost.run(11000); // the info bar hides
        AppHost.press(act, KEYCODE_BACK);
        assertEquals(act.getString(R.string.press_again_to_exits_timeshift), ShadowToast.getTextOfLatestToast());
        AppHost.press(act, KEYCODE_BACK);
        assertEquals(View.GONE, shift.getVisibility());
        assertTrue(player.getCurrentPosition() < 1000);
        assertFalse(act.isFinishing());
    }
}
