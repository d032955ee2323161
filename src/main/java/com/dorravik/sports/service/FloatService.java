/*
 * A started service that measures network throughput about once a second and broadcasts it.
 * onStart registers a connectivity receiver that picks which interface to sample, takes a first
 * counter reading, and schedules task on the handler. Each run of task calls dataRefresh, which
 * reads the interface's receive and transmit byte counters through NetSpeed.getSpeed, turns the
 * change since the last reading into a text such as "12KB/S", and stores it in the static
 * mNetSpeed. task then broadcasts that text under ActionNetSpeedChanged and schedules itself
 * again. onDestroy unregisters the receiver and removes task, which ends the loop.
 */
package com.dorravik.sports.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorravik.sports.utils.NetSpeed;

public class FloatService extends Service {

    public static String ActionNetSpeedChanged= "actionnetchanged";
    public static String KeyNetSpeedChanged="keynetchanged";
    /**
     * Sampling period in milliseconds, so each byte delta covers roughly one second.
     */
    int delaytime=1000;
    /**
     * Interface name passed to NetSpeed.getSpeed; the receiver changes it when connectivity
     * changes.
     */
    String dev="eth0";
    private Handler handler = new Handler();
    long receiveStart;
    long transmitStart;
    long receiveEnd;
    long transmitEnd;
    private BroadcastReceiver mNetReceiver = null;
    /**
     * Static so the latest speed text can be read directly as well as through the broadcast.
     */
    public static String mNetSpeed="0KB/S";
    private Runnable task = new Runnable() {

		@Override
		public void run() {
            dataRefresh();
            //下载速度
            Intent intent = new Intent ();
            intent.setAction(ActionNetSpeedChanged);
            intent.putExtra(KeyNetSpeedChanged,mNetSpeed);
            sendBroadcast(intent);
			handler.postDelayed(this, delaytime);
		}
	};

    public String netChange = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Last counter reading: index 0 is received bytes and index 1 is transmitted bytes.
     */
    long[] byteCounts=new long[2];

    /**
     * The previous reading becomes the start and a fresh reading the end, so the result is the
     * total bytes moved during one period. Worked values: 500 gives "500B/S", 1536 gives "1KB/S"
     * by integer division, 3145728 gives "3MB/S", and 0 falls through to "0KB/S". A negative
     * delta, which can happen when counters reset or dev switches interface, gives "0B/S".
     */
    public void dataRefresh() {
        receiveStart=byteCounts[0];
        transmitStart=byteCounts[1];
        byteCounts=NetSpeed.getSpeed(dev);
        // On a missing or short reading, mNetSpeed keeps its previous value and the broadcast
        // repeats it.
        if (byteCounts==null||byteCounts.length<=1){
            return;
        }
        receiveEnd=byteCounts[0];
        transmitEnd=byteCounts[1];
        long bytes = (receiveEnd - receiveStart)
                + (transmitEnd - transmitStart);
        if (bytes < 0) {
            mNetSpeed="0B/S";
        } else if (bytes > 0 && bytes < 1024) {
            mNetSpeed=String.valueOf(bytes)+"B/S";
        } else if(bytes >= 1024*1024){
            mNetSpeed=String.valueOf(bytes / 1048576)+"MB/S";
        }
        else {
            mNetSpeed=String.valueOf(bytes / 1024)+"KB/S";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return  null;
    }
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("FloatService","onStart");
        super.onStart(intent, startId);
        mNetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The interface is re-resolved on every connectivity or Wi-Fi state change; eth0
                // is used when no network is connected.
                dev = getCurrentNetDevice(getApplicationContext());
                if (dev==null){
                    dev="eth0";
                }
            }
        };
        IntentFilter mNetFilter = new IntentFilter();
        mNetFilter.addAction(netChange);
        mNetFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(mNetReceiver, mNetFilter);
        // Seeding byteCounts before the first tick means the first delta covers one period rather
        // than every byte counted since boot.
        byteCounts=NetSpeed.getSpeed(dev);
        handler.postDelayed(task, delaytime);

    }

    @Override
    public void onDestroy() {
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }

        handler.removeCallbacks(task);
        Log.d("FloatService","onDestroy");
        super.onDestroy();
    }

    /**
     * The first connected network decides the interface name: WIFI maps to wlan0, MOBILE to ippp0,
     * and any other type to eth0. Returns null when the manager or the network list is
     * unavailable, or when nothing is connected.
     */
    public static String getCurrentNetDevice(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager==null) return null;

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if(networkInfos==null) return null;

        for(int i=0;i<networkInfos.length;i++)
        {
            if(networkInfos[i].isConnected())
            {
                String typeName = networkInfos[i].getTypeName();
                if(typeName.equals("WIFI"))
                {
                    return "wlan0";
                }
                else if(typeName.equals("MOBILE"))
                {
                    return "ippp0";
                }
                else
                {
                    return "eth0";
                }
            }
        }
        return null;
    }

}
