/*
 * Checks the main screen's start, what a restart keeps and changes, channel change by keys and the
 * portal presenters. Tests run in name order, so the first start sees an empty database and later
 * tests see what it stored. Each test starts the main activity through AppHost, then checks the
 * DAO's rows, the activity's lists and the player's source. assertPlays is also used by
 * ChannelListEpgTest.
 */
package com.dorravik.sports.ui;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.LiveChannel;
import com.dorravik.sports.mvp.beanResult.GetColumnsResultData;
import com.dorravik.sports.mvp.presenter.GetChannelPresenter;
import com.dorravik.sports.mvp.presenter.GetColumnsPresenter;
import com.dorravik.sports.mvp.view.IGetChannelView;
import com.dorravik.sports.mvp.view.IGetColumnsView;
import com.dorravik.sports.utils.ConfigSpUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The main screen's start and channel change. The first test starts on an empty database. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest {
    /**
     * Reads back what the activity stored, and seeds rows before the activity starts.
     */
    private final VodDao dao = VodDao.newInstances();

    /** The channel plays through the player stand-in and the info bar shows it. */
    static void assertPlays(MainActivity act, String channelId, String number, String name) {
        // The player is taken from the activity's "mVKPlayer" field.
        IjkMediaPlayer player = AppHost.player(act, "mVKPlayer");
        assertTrue(player.isPlaying());
        // The source must end with "-000000000" plus the channel id; the source itself is the
        // failure message, so a mismatch shows what was played.
        assertTrue(AppHost.source(player), AppHost.source(player).endsWith("-000000000" + channelId));
        assertEquals(number, ((TextView) act.findViewById(R.id.bar_program_no)).getText().toString());
        assertEquals(name, ((TextView) act.findViewById(R.id.bar_program_name)).getText().toString());
    }

    @Test
    public void firstStartStoresThePortalsChannelsAndPlaysTheFirst() throws Exception {
        MainActivity act = AppHost.startMain();
        // Four categories; seven channel rows, since a channel in two categories is stored once
        // per category.
        assertEquals(4, dao.queryCategoryBeanAll().size());
        assertEquals(7, dao.queryChBeanAll().size()); // a row for each category a channel is in
        // Channel 202 in category 2 carries live_tvod 2 from the portal.
        assertEquals(2, dao.queryChBeanByChannelId("2", "202").getLive_tvod());
        assertPlays(act, "101", "1", "CCTV-1综合");
    }

    @Test
    public void restartKeepsAFavouriteAndALockAndFallsBackToTheFirstChannel() throws Exception {
        // A favourite row for channel 101 is stored with a stale title and program_state 1, to
        // show which fields the restart refreshes and which it keeps.
        ChBean fav = new ChBean();
        fav.setCategory_id("1");
        fav.setChannel_id("101");
        fav.setChannel_number("1");
        fav.setTitle("old");
        fav.setProgram_code("6f1c2a10-0101-4c6e-9a51-000000000101");
        fav.setProgram_state(1);
        dao.updateChBean(fav);
        CatagoryBean adult = new CatagoryBean("成人", "", "code", "4", "description", "Adult", "4");
        adult.setType("serial");
        adult.setLock(true);
        dao.addCategoryBean(adult);
        // ConfigSpUtil needs a context before its first put, and any activity instance gives one.
        ConfigSpUtil.init(Robolectric.buildActivity(Activity.class).get());
        // Index 5 has no unlocked channel, so playback falls back to the first channel, 101.
        ConfigSpUtil.putParaInt("LastChannel", 5); // just past the five unlocked channels

        MainActivity act = AppHost.startMain();
        ChBean stored = dao.queryChBeanByChannelId("1", "101");
        // The portal's title replaces "old", while program_state 1, the favourite mark, is kept.
        assertEquals("CCTV-1综合", stored.getTitle()); // refreshed from the portal
        assertEquals(1, stored.getProgram_state());
        // Only category "4" is locked after the restart, in the database.
        for (CatagoryBean c : dao.queryCategoryBeanAll()) assertEquals(c.getId().equals("4"), c.isLock());
        assertTrue(act.mAdultCategoryList.get("4").isLock());
        // The locked category is kept in mAdultCategoryList but left out of the shown category
        // list.
        for (CatagoryBean c : act.mCategorylist) assertFalse(c.getId().equals("4"));
        IjkMediaPlayer player = AppHost.player(act, "mVKPlayer");
        assertTrue(player.isPlaying() && AppHost.source(player).endsWith("-000000000101"));
    }

    @Test
    public void upDownAndTypedNumbersChangeChannel() throws Exception {
        MainActivity act = AppHost.startMain();
        // Typing 5 tunes channel number 5 once the 2000 ms entry delay has passed.
        AppHost.press(act, KEYCODE_5);
        AppHost.run(2000);
        assertPlays(act, "102", "5", "CCTV-5体育");
        // UP moves from 5 to 21, and two DOWNs go back through 5 to 1.
        AppHost.press(act, KEYCODE_DPAD_UP);
        assertPlays(act, "201", "21", "湖南卫视");
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertPlays(act, "101", "1", "CCTV-1综合");
        // "77" matches no channel number: the toast says so and channel 1 keeps playing.
        AppHost.press(act, KEYCODE_7, KEYCODE_7);
        AppHost.run(2000);
        assertEquals(act.getString(R.string.tip_invalid_pro_number), ShadowToast.getTextOfLatestToast());
        assertPlays(act, "101", "1", "CCTV-1综合");
        // 9988 moves on a channel a minute, from a timer thread.
        AppHost.press(act, KEYCODE_9, KEYCODE_9, KEYCODE_8, KEYCODE_8);
        // The looper runs first, then real time passes for the timer thread, then the looper runs
        // again to carry out the change it posted; channel 1 moves on to 5.
        AppHost.run(2000);
        Thread.sleep(2500);
        AppHost.run(500);
        assertPlays(act, "102", "5", "CCTV-5体育");
    }

    /** The portal requests still work after one presenter aborts, and a repeated request answers once. */
    @Test
    public void stoppedAndRepeatedPortalRequestsEachAnswerOnce() throws Exception {
        AppHost.startMain();
        // Copy-on-write lists, so the callbacks can add while AppHost.until reads the sizes.
        List<Integer> categories = new CopyOnWriteArrayList<>(), channels = new CopyOnWriteArrayList<>();
        IGetColumnsView columnsView = new IGetColumnsView() {
            public void onSucceedGetColumnContents(List<GetColumnsResultData> result, int offset) { categories.add(result.size()); }
            public void showErrDialogGetColumnContents(String msg, int offset) { }
        };
        IGetChannelView channelView = new IGetChannelView() {
            public void onSucceedGetChannel(List<LiveChannel> result, int offset) { channels.add(result.size()); }
            public void showErrDialogGetChannel(String msg, int offset) { }
        };
        // Two presenters abort before any request; the requests that follow must still be
        // answered.
        new GetColumnsPresenter(columnsView).Abort();
        new GetChannelPresenter(channelView).Abort();
        GetColumnsPresenter columns = new GetColumnsPresenter(columnsView);
        columns.requestData("channel", false);
        assertTrue(AppHost.until(() -> categories.size() == 1, 5000));
        // The same request made again gives a second answer of the same size, checked below.
        columns.requestData("channel", false);
        assertTrue(AppHost.until(() -> categories.size() == 2, 5000));
        assertEquals(categories.get(0), categories.get(1));
        // A channel request from a fresh presenter answers once.
        new GetChannelPresenter(channelView).requestData(false, 0, 0);
        assertTrue(AppHost.until(() -> channels.size() == 1, 5000));
    }
}
