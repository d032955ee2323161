/*
 * Application entry point that registers itself in a static field during onCreate, starts xUtils,
 * fills KnjApplication's statics, builds two HTTP logging interceptors with logging turned off and
 * opens the "newdtv_config" preferences. It also holds shared session state: the token, the
 * remaining valid days, and the main activity with its handler. Static methods keep an EPG server
 * list, the current server and the last confirmed server, and rotate through the list. When no
 * list is in memory they read "epgip" from the preferences, decrypt it and parse it, so onCreate
 * must run before any of them needs that fallback.
 */
package com.dorravik.sports.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dorravik.sports.base.BaseApp;
import com.dorravik.sports.ui.MainActivity;
import com.dorravik.sports.utils.LogUtil;
import com.branenor.helper.VKNetBossUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;

import org.xutils.x;

public class StartApplication extends BaseApp {

	private static final String TAG = StartApplication.class.getSimpleName();

	/**
	 * Assigned only in onCreate; getApp throws until then.
	 */
	private static StartApplication newDTVApp = null;

	public static SharedPreferences sharedPre;
	public static SharedPreferences.Editor editor;
	public static List<String> mEpgServerList;

	private String mEpgDomain;
	public static String mEpgServer = "";
	public static String mLastEpgServer = "";
	public static String mRemainValidDay = "";
	private Handler mMainActivityHandler = null;
	private MainActivity mMainActivity = null;
	private MainActivity.downloadApkThread mDownloadApkThread = null;

	public String getEpgDomain() {
		return mEpgDomain;
	}

	public void setEpgDomain(String mEpgDomain) {
		this.mEpgDomain = mEpgDomain;
	}

	public String getRemainValidDay() {
		return mRemainValidDay;
	}

	/**
	 * Adds the new count to a stored non-empty one, so "30" then "15" gives "45"; with no stored
	 * value the new one replaces it, and passing "" clears it, since the sum branch is then
	 * skipped. Non-numeric text makes Integer.valueOf throw NumberFormatException.
	 */
	public void setRemainValidDay(String remainValidDay) {

		if (mRemainValidDay != null && !mRemainValidDay.isEmpty()
				&& !remainValidDay.isEmpty()) {
			mRemainValidDay = "" + (Integer.valueOf(mRemainValidDay) + Integer.valueOf(remainValidDay));
		} else
			mRemainValidDay = remainValidDay;
	}

	public void setmDownloadApkThread(
			MainActivity.downloadApkThread mDownloadApkThread) {
		this.mDownloadApkThread = mDownloadApkThread;
	}

	private String Token = "00000000000000000000000000000000000000";
	private long mTokenTime = 0;

	public HttpLoggingInterceptor loggingInterceptor;
	public HttpLoggingInterceptor loggingInterceptor1;

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		this.Token = token;
	}

	public void setHandler(Handler pHandler) {
		mMainActivityHandler = pHandler;
	}

	public Handler getHandler() {
		return mMainActivityHandler;
	}

	public void setActivity(MainActivity pActivity) {
		mMainActivity = pActivity;
	}

	public MainActivity getActivity() {
		return mMainActivity;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

	}

	public static StartApplication getApp() {
		if(newDTVApp == null){
			throw new IllegalArgumentException("StartApplication is null..");
		}
		return newDTVApp;
	}

	@Override
	public void initXutils() {
		x.Ext.init(this);
		x.Ext.setDebug(false);
	}

	@Override
	public void onTerminate() {
		// Only acts when a download thread has been registered through setmDownloadApkThread.
		if (mDownloadApkThread != null)
			mDownloadApkThread.cancelFloatWindow();
		super.onTerminate();
	}

	@Override
	public void onCreate() {
	    super.onCreate();
		newDTVApp = this;
		initXutils();
		// The instance is built only for its side effect of filling KnjApplication's static
		// fields.
		new KnjApplication(this);
		loggingInterceptor = new HttpLoggingInterceptor();
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
		loggingInterceptor1 = new HttpLoggingInterceptor();
		loggingInterceptor1.setLevel(HttpLoggingInterceptor.Level.NONE);

		sharedPre = getSharedPreferences("newdtv_config", Context.MODE_PRIVATE);
		editor = sharedPre.edit();
		Token = "00000000000000000000000000000000000000";
	}

	/**
	 * Each call replaces mEpgServerList with the comma-separated parts, so "h1,h2" gives [h1, h2];
	 * an empty string gives one empty entry, because split returns [""] for it.
	 */
	public static void parseEpgserver(String epgip) {
		LogUtil.d(TAG,"mEpgip="+epgip);
		String[] servers = epgip.split(",");
		if (servers != null && servers.length > 0) {
			mEpgServerList = new ArrayList<>();
			for (String server : servers) {
				mEpgServerList.add(server);
			}
			Log.d(TAG, "mEpgServerList.size" + mEpgServerList.size()
					+ "--arrResponse.length=" + servers.length);
		} else {
			mEpgServer = epgip;
			Log.d(TAG, "mEpgServerList.size=0");
		}

	}

	/**
	 * Keeps the current server and records it as the last one, otherwise takes the list's first
	 * entry, otherwise loads the list from preferences; it throws only when that reload still
	 * yields no entries.
	 */
	public static void setmEpgServer() {
		if (mEpgServer != null && !TextUtils.isEmpty(mEpgServer)) {
			mLastEpgServer = mEpgServer;
		}else if (mEpgServerList != null && mEpgServerList.size() > 0) {
			mEpgServer = mEpgServerList.get(0);
			mLastEpgServer = mEpgServer;
		} else {
			parseEpgserver(VKNetBossUtils.decrypt(sharedPre.getString("epgip", ""),"c%t/s6=-"));
			if (mEpgServerList != null && mEpgServerList.size() > 0) {
				mEpgServer = mEpgServerList.get(0);
				mLastEpgServer = mEpgServer;
			} else {
				throw new IllegalArgumentException("mEpgServerList is empty");
			}
		}

	}

	/**
	 * Follows the same fallback order as setmEpgServer but never updates mLastEpgServer.
	 */
	public static String getmEpgServer() {
		if (mEpgServer != null && !TextUtils.isEmpty(mEpgServer)) {
			LogUtil.i(TAG,"mEpgServer = "+mEpgServer);
			return mEpgServer;
		} else if (mEpgServerList != null && mEpgServerList.size() > 0) {
			LogUtil.i(TAG,"mEpgServerList.get(0) = "+mEpgServerList.get(0));
			mEpgServer = mEpgServerList.get(0);
			return mEpgServer;
		} else {
			parseEpgserver(VKNetBossUtils.decrypt(sharedPre.getString("epgip", ""),"c%t/s6=-"));
			if (mEpgServerList != null && mEpgServerList.size() > 0) {
				LogUtil.i(TAG,"else mEpgServerList.get(0) = "+mEpgServerList.get(0));
				mEpgServer = mEpgServerList.get(0);
				return mEpgServer;
			} else {
				throw new IllegalArgumentException("mEpgServerList is empty");
			}
		}

	}

	/**
	 * True once a last server is recorded and either the list holds at most one entry or the
	 * current server equals that last one; with [a, b], last a and current a it returns true, and
	 * after moving to b it returns false.
	 */
	public static Boolean isLastServer() {
			if (mLastEpgServer != null && !TextUtils.isEmpty(mLastEpgServer)) {
				if (mEpgServerList != null && mEpgServerList.size() > 1) {
					if (mLastEpgServer.equals(mEpgServer)) {
						return true;
					}
				} else {
					return true;
				}
			}

		return false;
	}

	public static void setmEpgServerNext() {
			if (mEpgServerList == null || mEpgServerList.size() == 0) {
				parseEpgserver(VKNetBossUtils.decrypt(sharedPre.getString("epgip", ""),"c%t/s6=-"));
			}
			// advance to the server after the current one, wrapping to the first
			int pos = mEpgServerList.lastIndexOf(mEpgServer) + 1;
			// If the current server is not in the list, lastIndexOf gives -1 and pos becomes 0;
			// with [a, b, c] and current c, pos is 3, which wraps to a.
			if (pos >= mEpgServerList.size()) {
				pos = 0;
			}
			mEpgServer = mEpgServerList.get(pos);
			LogUtil.d(TAG,"setmEpgServerNext="+mEpgServer);

	}
}
