package com.dorravik.sports.ui;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.db.VodDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChannelListEpgTest { static long T0;
    @Test
    public void channelList() throws Exception {
        ShadowLog.stream = System.out; T0 = System.currentTimeMillis();
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land-mdpi");
        AppHost.behindLicenceCheck();
        CatagoryBean adult = new CatagoryBean("成人", "", "code", "4", "description", "Adult", "4");
        adult.setType("serial");
        VodDao.newInstances().addCategoryBean(adult);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("BUILT t=" + (System.currentTimeMillis() - T0)); AppHost.run(4000); System.out.println("RAN t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.screenshot(act, new File("target/dbg2.png"));
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        System.out.println("TEXTS " + AppHost.texts(act));
        AppHost.press(act, KeyEvent.KEYCODE_ENTER);
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_LEFT);
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.screenshot(act, new File("target/dbg3.png"));
        for (int i = 0; i < 5; i++) {
            AppHost.press(act, KeyEvent.KEYCODE_DPAD_DOWN);
            System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        }
        AppHost.screenshot(act, new File("target/dbg4.png"));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_UP);
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_8);
        AppHost.screenshot(act, new File("target/dbg5.png"));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        AppHost.press(act, KeyEvent.KEYCODE_DPAD_CENTER);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("FOCUS " + act.getWindow().getDecorView().findFocus() + " t=" + (System.currentTimeMillis() - T0));
        System.out.println("TEXTS " + AppHost.texts(act));
        AppHost.screenshot(act, new File("target/dbg6.png"));
    }
}
