/*
 * A bound Android service that runs a UDP listener on a background thread. Clients get the service
 * instance through MyBinder and call startUdpListener with a port. Unbinding stops the listener.
 */
package com.branenor.udppush;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

/***
 * 接受UDP推送的服务
 * */
public class BraneNorPlayerMessageService extends Service {
	String TAG = "KbMessageService";
	UdpHelper udphelper;
	/**
	 * 绑定服务
	 */
	private final IBinder mIbinder = new MyBinder();
	/**
	 * Default port. It is replaced by the value passed to startUdpListener.
	 */
	private int port = 9997;

	@Override
	public IBinder onBind(Intent intent) {
		return mIbinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public class MyBinder extends Binder {
		public BraneNorPlayerMessageService getService() {
			return BraneNorPlayerMessageService.this;
		}
	}

	/**
	 * 开启udp接受服务
	 */
	@SuppressLint("WifiManagerLeak")
	public void startUdpListener(int port) {
		this.port = port;
		Context con = getApplicationContext();
		Application application = this.getApplication();
		WifiManager manager = (WifiManager) application
				.getSystemService(Context.WIFI_SERVICE);
		// Creates a new helper for the given port and runs its blocking receive loop on a fresh
		// thread, so this method returns at once.
		udphelper = new UdpHelper(con, manager, port);
		Thread listener = new Thread(udphelper);
		listener.start();
		super.onCreate();
	}

	/**
	 * 停止udp接受服务
	 */
	public void stopUdpListner() {
		if (udphelper != null) {
			udphelper.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stopping on unbind closes the socket, which ends the listener thread's blocking receive.
		stopUdpListner();
		return super.onUnbind(intent);
	}
}
