/*
 * Connects TextViews to speed broadcasts from FloatService. registerNetSpeedReceiver starts the
 * service if it is not among the running services, then registers netSpeedReceiver for
 * ActionNetSpeedChanged. Each broadcast writes the speed text into every view.
 * unregisterNetSpeedReceiver stops the service and unregisters the receiver, so it must follow a
 * matching register call, or unregisterReceiver throws IllegalArgumentException.
 */
package com.dorravik.sports.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.dorravik.sports.service.FloatService;

import java.util.List;

public class NetSpeedUtil {

	private Context context;
	private TextView[] mView;



	public NetSpeedUtil(Context context, TextView... mView) {
		this.context = context;
		this.mView = mView;
	}


	public void registerNetSpeedReceiver() {
		LogUtil.i("NetSpeedUtil","registerNetSpeedReceiver");
		// The class name string must equal FloatService's fully qualified name for the check to
		// find it.
		if (!isServiceRunning2(context, "com.dorravik.sports.service.FloatService")) {
        		Intent mFloatService = new Intent();
        		mFloatService.setClass(context, FloatService.class);
        		context.startService(mFloatService);
		}
		IntentFilter filter = new IntentFilter(
				FloatService.ActionNetSpeedChanged);
		context.registerReceiver(netSpeedReceiver, filter);
	}

	public void unregisterNetSpeedReceiver() {
		Intent mFloatService = new Intent();
		mFloatService.setClass(context, FloatService.class);
		context.stopService(mFloatService);
		context.unregisterReceiver(netSpeedReceiver);
	}


	public BroadcastReceiver netSpeedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FloatService.ActionNetSpeedChanged)) {
				String mSpeed = intent
						.getStringExtra(FloatService.KeyNetSpeedChanged);

				// Every view gets the same text, and a missing or empty extra shows the fixed
				// fallback string.
				for (int i = 0; i< mView.length;i++ ) {
					if (mSpeed != null && !mSpeed.equals("")) {
						mView[i].setText("" + mSpeed);
					} else {
						mView[i].setText("0uking/S");
					}
				}
			}
		}
	};

	/**
	 * Looks through at most 30 running services for one whose component class name equals
	 * className; a null or empty name returns false.
	 */
	public static boolean isServiceRunning2(Context mContext, String className) {
		boolean isRunning = false;
		if ("".equals(className) || className == null)
			return isRunning;


		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
