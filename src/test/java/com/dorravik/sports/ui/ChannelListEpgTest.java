/*
 * Drives the main activity with simulated remote keys under a clock fixed at 15:40, checking the
 * channel list, the password gate on a category of type "serial", and the EPG panel with the info
 * bar. Each test starts the activity through AppHost, presses keys, then asserts on view
 * visibility, the focused row, the latest toast and the activity's per-channel EPG map. Tests run
 * in name order, so the test beginning "epg" runs before the one beginning "ok". The static
 * assertPlays helper is shared with MainScreenTest.
 */
package com.dorravik.sports.ui;

import static android.view.KeyEvent.*;
import static com.dorravik.sports.ui.MainScreenTest.assertPlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.adapter.EpgDateAdapter;
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.utils.ConfigSpUtil;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The channel list and its EPG, at 15:40 local time. The EPG test runs first, so that
 * no fetch of another activity is still under way when it starts.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChannelListEpgTest {
    @BeforeClass
    public static void at1540() {
        // The clock is fixed before any activity starts, so the current programme is known: at
        // 15:40 the 12:00-19:00 block on channel 1 is current and the next one follows it.
        AppHost.localTime(15, 40);
    }

    /**
     * Reads the text of a TextView found by id under the given parent, for example a row's channel
     * number or the info bar's programme name.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void okOpensTheListPlaysARowAndTheSerialCategoryWantsItsPassword() throws Exception {
        // Category id "4" is stored as type "serial" before the activity starts, so it appears in
        // the category column behind a password.
        CatagoryBean adult = new CatagoryBean("成人", "", "code", "4", "description", "Adult", "4");
        adult.setType("serial"); // unlocked on an earlier run
        VodDao.newInstances().addCategoryBean(adult);
        MainActivity act = AppHost.startMain();
        View list = act.findViewById(R.id.channel_re);
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, list.getVisibility());
        // DOWN then CENTER picks the second row, channel number 5 with id 102, and choosing a row
        // hides the list.
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, list.getVisibility());
        assertPlays(act, "102", "5", "CCTV-5体育");

        // All, Favorite, CCTV, Satellite, Sports, then the serial one.
        AppHost.press(act, KEYCODE_ENTER, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN,
                KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        // After ENTER, LEFT and five DOWNs the focus reaches the sixth category, the "serial" one,
        // and its password panel is shown instead of its channels.
        View password = act.findViewById(R.id.channel_password_re);
        assertEquals(View.VISIBLE, password.getVisibility());
        // RIGHT into the input, DOWN to the confirm button, CENTER with nothing typed: the toast
        // asks for a password.
        AppHost.press(act, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(act.getString(R.string.input_passwd_tip), ShadowToast.getTextOfLatestToast());
        // "1234" is refused with the failure toast and the panel stays open.
        AppHost.press(act, KEYCODE_DPAD_UP, KEYCODE_1, KEYCODE_2, KEYCODE_3, KEYCODE_4, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(act.getString(R.string.password_result_fail), ShadowToast.getTextOfLatestToast());
        // With no password stored, "0808" opens the category: the panel hides and focus lands on
        // its first row, channel number 91.
        AppHost.press(act, KEYCODE_DPAD_UP, KEYCODE_0, KEYCODE_8, KEYCODE_0, KEYCODE_8, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, password.getVisibility());
        View row = act.getWindow().getDecorView().findFocus();
        assertEquals(R.id.channel_item, row.getId());
        assertEquals("91", text(row, R.id.chn_no));

        // Once the lock screen has stored a password, that one opens the category instead.
        ConfigSpUtil.putParaStr("PASSWORD", "2580");
        // The keys go back to the category and type "0808" again; now that "2580" is stored under
        // "PASSWORD", the old code no longer hides the panel.
        AppHost.press(act, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT,
                KEYCODE_0, KEYCODE_8, KEYCODE_0, KEYCODE_8, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, password.getVisibility());
        // Clearing is not needed here because UP returns to the input; the stored "2580" then
        // closes the panel.
        AppHost.press(act, KEYCODE_DPAD_UP, KEYCODE_2, KEYCODE_5, KEYCODE_8, KEYCODE_0, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, password.getVisibility());
    }

    @Test
    public void epgOfAChannelOnRightAndItsCurrentAndNextInTheInfoBar() throws Exception {
        MainActivity act = AppHost.startMain();
        View screen = act.getWindow().getDecorView();
        // Typing 1 tunes channel number 1 (id 101); the 2000 ms run lets the number-entry delay
        // pass.
        AppHost.press(act, KEYCODE_1); // 12:00-19:00 午间节目 then 新闻联播 on #1
        AppHost.run(2000);
        // The map's day keys use the yyyy-MM-dd form, so today's key is built the same way.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Polls for up to 300000 ms until channel 101 has today's EPG and the info bar's current
        // line is filled.
        assertTrue(AppHost.until(() -> {
            Map<String, ?> days = act.mAllChannelEpgList.get("101");
            return days != null && days.containsKey(today) && !text(screen, R.id.current_epg_content).isEmpty();
        }, 300000));
        assertEquals("午间节目", text(screen, R.id.current_epg_content));
        assertEquals("新闻联播", text(screen, R.id.next_epg_content));

        AppHost.press(act, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, act.findViewById(R.id.channel_epg_re).getVisibility());
        RecyclerView dates = act.findViewById(R.id.epg_date_list);
        // The date column has one row per day held in the channel's EPG map, and today is the
        // selected one.
        assertEquals(act.mAllChannelEpgList.get("101").size(), dates.getAdapter().getItemCount());
        assertEquals(today, ((EpgDateAdapter) dates.getAdapter()).getSelectDate());
        RecyclerView programmes = act.findViewById(R.id.epg_epg_list);
        // Today has six programmes on channel 101, and the focused one is the programme current at
        // 15:40.
        assertEquals(6, programmes.getAdapter().getItemCount());
        assertEquals("午间节目", text(screen.findFocus(), R.id.epg_item_name));
        assertEquals("午间与下午节目", text(screen, R.id.epg_desc_epg_desc));
        // The fetch leaves status 1 stored under the key "101:" plus today's date.
        assertEquals(1, VodDao.newInstances().queryEpgStatus("101:" + today).getStatus());
    }
}
