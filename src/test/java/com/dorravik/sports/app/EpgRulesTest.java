package com.dorravik.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.branenor.helper.VKNetBossUtils;
import com.dorravik.sports.AppHost;
import com.dorravik.sports.bean.EpgStatus;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.task.EpgDData;
import com.dorravik.sports.task.EpgTask;
import com.dorravik.sports.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the EPG rests on: EpgTask's days and their status, and the choice of the EPG server. */
@RunWith(RobolectricTestRunner.class)
public class EpgRulesTest {
    private static EpgDData day(String channel, String date) {
        EpgDData d = new EpgDData();
        d.channel_id = channel;
        d.updateDate = date;
        d.iplist = Collections.singletonList(AppHost.HOST);
        return d;
    }

    private static void storeEpgip(String servers) {
        // Clearing the cached server and list stops the next lookup from using values left by an
        // earlier test, so it comes from the epgip stored below.
        StartApplication.mEpgServer = "";
        StartApplication.mEpgServerList = null;
        // The comma-separated list is stored encrypted, the same way AppHost stores a single host.
        StartApplication.sharedPre.edit().putString("epgip", VKNetBossUtils.encrypt(servers, "c%t/s6=-")).commit();
    }

    @Test
    public void epgTaskStoresADayInLocalTimeWithItsStatusAndFailsAMissingOne() throws Exception {
        AppHost.behindLicenceCheck();
        StartApplication.getApp().setEpgDomain(AppHost.HOST);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<EpgDData> days = Arrays.asList(day("101", today), day("999", today));
        // Runs the task on a pool thread and waits at most 30 seconds, so the asserts see both
        // days finished.
        new EpgTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, days).get(30, TimeUnit.SECONDS);
        assertEquals(1, days.get(0).status);
        assertEquals(2, days.get(1).status); // the portal has no such channel
        EpgStatus status = VodDao.newInstances().queryEpgStatus("101:" + today);
        assertEquals(1, status.getStatus());
        assertEquals(today, status.getDate());

        List<LiveEpg> stored = new ArrayList<>();
        for (LiveEpg e : VodDao.newInstances().queryAllEpgs()) {
            if (e.getChannel_id().equals("101") && e.getDate().equals(today)) stored.add(e);
        }
        stored.sort((a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        assertEquals(6, stored.size());
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(local.parse(today + " 00:00:00").getTime(), stored.get(0).getStartTime());
        assertEquals(local.parse(today + " 06:00:00").getTime(), stored.get(0).getEndTime());
        assertEquals("23:59:59", stored.get(5).getEnd_time()); // the portal's 24:00:00
        assertEquals(local.parse(today + " 23:59:59").getTime(), stored.get(5).getEndTime());
    }

    @Test
    public void serversAreTriedInTurnOnceFromTheStoredList() throws Exception {
        AppHost.behindLicenceCheck();
        storeEpgip("epg1.example,epg2.example,epg3.example");
        assertEquals("epg1.example", StartApplication.getmEpgServer());
        StartApplication.setmEpgServer(); // as registration does: the first is the last tried so far
        assertTrue(StartApplication.isLastServer());
        // With three servers and the first marked, stepping goes to 2, then 3, then back to 1,
        // where isLastServer is true again.
        StartApplication.setmEpgServerNext();
        assertEquals("epg2.example", StartApplication.getmEpgServer());
        assertFalse(StartApplication.isLastServer());
        StartApplication.setmEpgServerNext();
        StartApplication.setmEpgServerNext();
        assertEquals("epg1.example", StartApplication.getmEpgServer());
        assertTrue(StartApplication.isLastServer()); // round to the first: no retry
    }

    @Test
    public void mainActivityTakesAnAddressAsItIsAndLooksAHostNameUp() throws Exception {
        AppHost.behindLicenceCheck();
        storeEpgip(AppHost.HOST);
        MainActivity address = Robolectric.buildActivity(MainActivity.class).create().get();
        // A literal address becomes the only entry without any lookup.
        assertEquals(Collections.singletonList(AppHost.HOST), ReflectionHelpers.getField(address, "mEpgIPList"));

        storeEpgip("localhost");
        MainActivity named = Robolectric.buildActivity(MainActivity.class).create().get();
        // A host name is resolved later, and mEpgIPParse turns true once that is done; the test
        // waits up to 5 seconds of looper time for it.
        assertTrue(AppHost.until(() -> ReflectionHelpers.<Boolean>getField(named, "mEpgIPParse"), 5000));
        assertEquals(Collections.singletonList("127.0.0.1"), ReflectionHelpers.getField(named, "mEpgIPList")); // IPv4 only
    }
}
