/*
 * Abstract base activity that, while resumed, listens for connectivity changes and for two
 * app-specific speaker broadcasts. A lost connection shows a NetworkDialog whose buttons either
 * finish the activity or open system Settings. A restored connection hides that dialog and records
 * the network type. Speaker broadcasts are handed to the OnSpeakerInput hook, which subclasses
 * override. Receivers are registered in onResume and unregistered in onPause, and Glide's memory
 * cache is trimmed on memory pressure and cleared on destroy.
 */
package com.dorravik.sports.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dorravik.sports.R;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.view.NetworkDialog;

public abstract class BaseActivity extends AppCompatActivity {


    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Called from mInputReceiver on the main thread; the default does nothing. Input broadcasts
     * arrive with action "search" and the "code" extra as index, and play broadcasts pass their
     * own "action" and "PlayIndex" extras. Either argument is null when its extra is absent.
     */
    protected void OnSpeakerInput(String action, String index) {
    }

    public static int mDownloadVersion = 0;//升级文件版本
    public static int mDownloadStatus = 0;

    public static boolean bDownloadDone = false;
    /**
     * One dialog instance is reused across repeated network-loss events. Null means none has been
     * built yet, or a button handler or onDestroy has discarded it.
     */
    private NetworkDialog mDlg = null;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    /**
     * Type of the last active network, set only when connectivity is reported as available; a loss
     * event leaves the previous value in place.
     */
    private int mNetworkType;

    private boolean cancelUpdate = false;
    private int versioncode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        LogUtil.i("BaseActivity", "class name activity: " + this.getClass().getName());
    }


    /**
     * Registered only between onResume and onPause, so speaker broadcasts sent while this activity
     * is paused never reach OnSpeakerInput.
     */
    private BroadcastReceiver mInputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "action:" + intent.getAction());
            if (intent.getAction().equals("com.dorravik.sports.speaker.input")) { //语音数字输入
                String key_code = intent.getStringExtra("code");
                LogUtil.i(TAG, "SPK INPUT code:" + key_code);
                OnSpeakerInput("search", key_code);
            } else if (intent.getAction().equals("com.dorravik.sports.speaker.play")) { //语音控制
                String play_action = intent.getStringExtra("action");
                String play_index = intent.getStringExtra("PlayIndex");
                LogUtil.i(TAG, "SPK PLAY action:" + play_action + " index:" + play_index);
                OnSpeakerInput(play_action, play_index);
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onTrimMemory(int level) {
        LogUtil.d(TAG, "level=" + level);
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN means this UI is no longer visible, so Glide's whole memory cache
        // is cleared. The trimMemory call below still runs for every level, including this one.
        if (level == TRIM_MEMORY_UI_HIDDEN) {//跳转到HOME画面
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }


    @Override
    protected void onDestroy() {
        // Pending handler work is dropped before teardown, so nothing posted to mHandler runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        mDlg = null;
        // Glide.get returns a process-wide instance, so this clears cached images for every
        // screen, not just this activity.
        Glide.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }


    /************registerReceiver check network*********************************************/
    private Handler mHandler = new Handler();
    /**
     * Only the connectivity action is handled. Any exception thrown inside, such as a null action,
     * is caught and logged, so the broadcast dispatch never sees a failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                /*没有网络进行弹窗提醒*/
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                    // A missing active network and an unavailable one are both treated as a loss.
                    if (networkInfo == null || !networkInfo.isAvailable()) {//网络中断
                        LogUtil.e(TAG, "NET DOWN");
                        // The dialog is built once with both button listeners wired. Later losses
                        // re-show the same instance, so repeated broadcasts never stack several
                        // dialogs.
                        if (mDlg == null) {
                            LogUtil.e(TAG, "mDlg == null NET DOWN");
                            mDlg = new NetworkDialog(BaseActivity.this,
                                    R.style.dialog);// 创建Dialog
                            mDlg.setNegativeButtonListener(networkExitBotton);
                            mDlg.setPositiveButtonListener(networkSettingBotton);
                            mDlg.show();
                        } else {
                            LogUtil.e(TAG, "mDlg != null NET DOWN");
                            mDlg.show();
                        }
                        // Returning here skips the mNetworkType update, so the last connected type
                        // survives the outage.
                        return;
                    }
                    LogUtil.d(TAG, "NET UP  network is ok.");
                    // The dialog is dismissed but kept, so the next loss re-shows it instead of
                    // building a new one.
                    if (mDlg != null && mDlg.isShowing()) {
                        mDlg.dismiss();
                    }
                    mNetworkType = networkInfo.getType();
                    return;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "error");
                return;
            }
        }
    };


    /**
     * 网络监听
     */
    private NetworkDialog.DialogButtonListener networkExitBotton = new NetworkDialog.DialogButtonListener() {
        @Override
        public void onClick(Dialog dlg, View v) {
            // The null check makes a click a no-op once the dialog has been discarded. Otherwise
            // the dialog is dropped and the activity finishes.
            if (mDlg != null) {
                mDlg.dismiss();
                mDlg = null;
                finish();
            }
        }
    };

    /**
     * Settings button: opens the system Settings screen by explicit class name. It then drops the
     * dialog, so the next loss event builds a new one.
     */
    private NetworkDialog.DialogButtonListener networkSettingBotton = new NetworkDialog.DialogButtonListener() {
        @Override
        public void onClick(Dialog dlg, View v) {
            Intent resolveIntent = new Intent();
            resolveIntent.setClassName("com.android.settings",
                    "com.android.settings.Settings");
            startActivity(resolveIntent);
            if (mDlg != null) {
                mDlg.dismiss();
                mDlg = null;
            }
        }
    };

    /**
     * Must stay paired with unRegisterNetworkReceiver in onPause, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    private void unRegisterNetworkReceiver() {
        // receiver is assigned when the object is built, so this check always passes. Correct
        // pairing depends on onResume having run first.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();
        unregisterReceiver(mInputReceiver);
        unRegisterNetworkReceiver();
        // Also drops pending handler work when paused, not just on destroy.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
        registerNetworkReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorravik.sports.speaker.input");
        filter.addAction("com.dorravik.sports.speaker.play");
        // Both speaker actions share one filter, and onReceive tells them apart by action string.
        registerReceiver(mInputReceiver, filter);
    }


    /**
     * Runs "chmod 777 <path>" and blocks the calling thread until it exits. It returns true only
     * for exit code 0. Any exception is printed and yields false. Runtime.exec(String) splits on
     * whitespace, so a path containing spaces reaches chmod as several arguments.
     */
    public static boolean chmodPath(String path) {
        boolean issuccess = false;
        try {
            String command = "chmod 777 " + path;
            Runtime runtime = Runtime.getRuntime();

            Process proc = runtime.exec(command);
            int ret = proc.waitFor();
            if (ret != 0) {
            } else {
                issuccess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return issuccess;
    }


}
