/*
 * Welcome screen that signs the device in before the main screen opens, showing a loading dialog
 * while it works. A background thread resolves the auth hostname to IPv4 addresses. It then either
 * activates the device (when no uid is held) or registers it, working through the resolved
 * addresses in order. Registration success opens MainActivity. Exhausting the addresses falls back
 * to activation, and a refused activation opens SelectActivity. The worker thread and the task
 * callbacks share the address list, its cursor, the failure counter and the current server in aaa,
 * while a connectivity receiver shows a network dialog whenever the link drops.
 */
package com.dorravik.sports.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.sports.R;
import com.dorravik.sports.auth.AAAActivateResult;
import com.dorravik.sports.auth.AAAActivateTask;
import com.dorravik.sports.auth.AAARegisterResult;
import com.dorravik.sports.auth.AAARegisterTask;
import com.dorravik.sports.utils.IpUtils;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.MacUtils;
import com.dorravik.sports.view.ErrorDialog;
import com.dorravik.sports.view.LiveLoadingDialog;
import com.dorravik.sports.view.NetworkDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends Activity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Kept so that a still-running earlier task can be cancelled before a new request starts.
	 */
	private AAARegisterTask aaaRegisterTask = null;
	private AAAActivateTask aaaActivateTask = null;
	private LiveLoadingDialog mLoadingLayout ;
	/**
	 * Failed attempts against the current server, shared by the registration and activation
	 * listeners; it is reset at the start of the runnable and whenever registration moves to
	 * another server.
	 */
	private int mCountFail = 0;
	private String mUidString = "";
	/**
	 * Resolved IPv4 addresses in resolver order; it is also handed to SelectActivity, which is why
	 * it is created as an ArrayList.
	 */
	private List<String> m3AIPList = new ArrayList<String>();
	/**
	 * Index of the next address get3AIP will hand out; setting it to 0 restarts from the first
	 * address.
	 */
	private int m3AIPPosition = 0;
	/**
	 * Starts as the hostname to resolve, then holds whichever server the latest request was sent
	 * to; get3AIP may set it to null.
	 */
	private String aaa = "auth.example";
	private boolean bTrial = false;

    /**
     * Created on the first network loss and reused after that, until the settings button discards
     * it.
     */
    private NetworkDialog mDlg = null;

	/**
	 * Runs off the UI thread because the DNS lookup in getAllByName blocks.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
            //获取3A服务器的ip地址
			getAllByName(aaa);

			// Example: with addresses [A, B], this returns A and moves the cursor to 1; with none
			// resolved, it returns the fallback hostname.
			aaa = get3AIP();
			LogUtil.d(TAG, "m3AIPPosition=" + m3AIPPosition);

			mCountFail = 0;
			if(mUidString.equals("")) {
				hideBufferLoad();
				LogUtil.d(TAG, "no uid,check had activated?");
				// Rewinding means activation also starts from the first address, so with [A, B]
				// this yields A again.
				m3AIPPosition = 0;
				aaa = get3AIP();
				if(aaa != null) {
                    //3A服务器激活该机顶盒
					activateAuth(aaa,mActivateAuthResultListener,"1111111111111111");
				} else{
					Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.msg_neterror), Toast.LENGTH_SHORT).show();

				}
			} else {
                //3A服务器注册该机顶盒
				registerAAA(aaa,mRegisterResultListener,mUidString);
			}

		}
	};

    //3A服务器注册返回的信息
	AAARegisterTask.OnResultListener mRegisterResultListener = new AAARegisterTask.OnResultListener() {
		@Override
		public void onResult(AAARegisterResult result) {
			hideBufferLoad();
            if(result == null) {
                return;
            }
			LogUtil.d(TAG, "code=" + result.CODE + " info=" + result.INFO);
            // A CODE of 0 means success; the Intent opens MainActivity and finish() removes this
            // screen from the back stack.
            if(Integer.valueOf(result.CODE)==0x00&&result.CODE.length()!=0){
				LogUtil.d(TAG, "Login Success :"+System.currentTimeMillis() );
				Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(it);
				finish();
            } else {
                //注册失败处理
            	mCountFail++;
                // Code 44 only shows the trial error; it neither retries nor switches server.
                if(Integer.valueOf(result.CODE) == 44) {
                	// test uid
                	hideBufferLoad();
                	Toast.makeText(WelcomeActivity.this,getString(R.string.trial_error), Toast.LENGTH_LONG).show();
                } else {
	            	//same 3A server
	            	if(mCountFail < 2) {
	            		// The counter has just been incremented, so the first failure (count 1)
	            		// retries the same server and the second (count 2) moves on, giving each
	            		// address two attempts.
	            		LogUtil.i(TAG, "register fail.try again mCountFail=" + mCountFail + " uid=" + mUidString);
	            		registerAAA(aaa,mRegisterResultListener,mUidString);
	            	} else {
	            		// different 3A server
	            		aaa = get3AIP();
	            		// A null here means every address has been tried.
	            		if(aaa != null) {
	            			mCountFail = 0;
	            			registerAAA(aaa,mRegisterResultListener,mUidString);
	            		} else {
	            			hideBufferLoad();
	            			// Registration gave up on all servers, so the flow falls back to
	            			// activation starting from the first address again.
	            			m3AIPPosition = 0;
		                	aaa = get3AIP();
		                	if(aaa != null) {
                                //重新激活
		                		activateAuth(aaa,mActivateAuthResultListener,"1111111111111111");
		            		}
	            		}

	            	}
                }
            }

		}
	};

	// 3A服务器激活信息
	AAAActivateTask.OnResultListener mActivateAuthResultListener = new AAAActivateTask.OnResultListener() {
		@Override
		public void onResult(AAAActivateResult result) {
			hideBufferLoad();
            if(result == null) {
                return;
            }
            LogUtil.d(TAG, "code=" + result.CODE + " info=" + result.INFO);
            // Any non-zero CODE counts as a failure; a zero CODE falls through to the registration
            // below.
            if(Integer.valueOf(result.CODE) != 0x00 || result.CODE.length() == 0) {
            	mCountFail++;
            	// Code 44 gives up at once with the error dialog and the selection screen.
            	if(Integer.valueOf(result.CODE) == 44) {
            		ErrorDialog dialog = new ErrorDialog(WelcomeActivity.this,R.style.dialog,getString(R.string.activate_fail));
    				dialog.show();
    				openSelect();
            	} else {
	                // With the shared counter at 0, this allows one retry against the same server
	                // before showing the error.
	                if(mCountFail < 2) {
	                	// reactivate
	                	LogUtil.i(TAG, "activate fail.try again mCountFail=" + mCountFail + " code=1111111111111111");
	                	activateAuth(aaa,mActivateAuthResultListener,"1111111111111111");
	                } else {
	                	Toast.makeText(WelcomeActivity.this, getString(R.string.activate_fail) + " " + result.INFO, Toast.LENGTH_LONG).show();
	                	hideBufferLoad();
	                	ErrorDialog dialog = new ErrorDialog(WelcomeActivity.this,R.style.dialog,getString(R.string.activate_fail));
	    				dialog.show();
	    				openSelect();
	                }
            	}
            } else{
            	// After a successful activation, registration is sent to the same server with an
            	// empty uid.
            	Toast.makeText(WelcomeActivity.this,getString(R.string.activate_login), Toast.LENGTH_SHORT).show();
				registerAAA(aaa,mRegisterResultListener,"");
            }
		}
	};

	// Activation was refused: the user goes on to the trial or plan choice with the same servers.
	private void openSelect() {
		Intent it = new Intent(WelcomeActivity.this, SelectActivity.class);
		// The cast holds because m3AIPList is always the ArrayList created at its declaration.
		it.putStringArrayListExtra("3aips", (ArrayList<String>) m3AIPList);
		startActivity(it);
	}

	//获取下一个3A服务器地址
	private String get3AIP() {
		String ip = null;
		// Example: with [A, B], successive calls return A, B, then null; with an empty list, the
		// first call returns the hostname and later calls return null until the cursor is reset.
		if(m3AIPList.size() > 0){
			if(m3AIPPosition < m3AIPList.size()) {
				ip = m3AIPList.get(m3AIPPosition++);
			}
		} else {
			if(m3AIPPosition == 0) {
				ip = "auth.example";
				m3AIPPosition++;
			}
		}
		return ip;
	}

    //解析域名对应的IPv4地址
	private void getAllByName(String domainname) {
        try {
			LogUtil.d(TAG,"使用InetAddress类的方法获取网站" + domainname + "的IP地址,now:" + System.currentTimeMillis());
			// Blocking network lookup, which is why this is only called from the worker thread.
			InetAddress[] inetadd = InetAddress.getAllByName(domainname);
			for (int i = 0; i < inetadd.length; i++) {
				String address = inetadd[i].getHostAddress();
				if(address != null) {
					if(IpUtils.isValidIPV4(address)) {
						// Only addresses that IpUtils accepts as IPv4 are kept; they are appended,
						// so an earlier list is not cleared.
						m3AIPList.add(address);
					}
				}
			}
			LogUtil.d(TAG,"总共ip个数：" + inetadd.length + " now:" + System.currentTimeMillis());
		} catch (UnknownHostException e) {
			// On failure the list stays as it was, leaving get3AIP to fall back to the hostname
			// when it is empty.
			LogUtil.d(TAG,"获取" + domainname + "的IP地址失败！没有对应的IP！");
		}
	}

	private void hideBufferLoad() {
		// Posted to the UI thread because the worker thread and the task callbacks call this; from
		// the UI thread it runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mLoadingLayout != null && mLoadingLayout.isShowing()) {
					mLoadingLayout.dismiss();
					LogUtil.d(TAG, "hide load");
				}
			}
		});
	}

	private void showBufferLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created lazily on the first show and reused afterwards.
				if (mLoadingLayout == null) {
					mLoadingLayout = new LiveLoadingDialog(WelcomeActivity.this,R.style.Exitdialog);
				}
				if (mLoadingLayout != null && !mLoadingLayout.isShowing()) {
					mLoadingLayout.show();
					LogUtil.d(TAG, "show load");
				}
			}
		});
	}

	// 请求注册
	public void registerAAA(String aaa, AAARegisterTask.OnResultListener listener, String uid) {
		// Cancelling with interruption stops an in-flight request, so only the newest task can
		// deliver a result.
		if(aaaRegisterTask!=null&&aaaRegisterTask.getStatus()==AsyncTask.Status.RUNNING) {
			aaaRegisterTask.cancel(true);
			aaaRegisterTask = null;
		}
		// A fresh task each time, since an AsyncTask instance can be executed only once.
		aaaRegisterTask = new AAARegisterTask();
		aaaRegisterTask.setOnResultListener(listener);
		aaaRegisterTask.set3A(aaa);
		aaaRegisterTask.execute(uid);
	}


	// 请求激活
	public void activateAuth(String aaa, AAAActivateTask.OnResultListener listener, String activecode) {
		if(aaaActivateTask!=null&&aaaActivateTask.getStatus()==AsyncTask.Status.RUNNING) {
			aaaActivateTask.cancel(true);
			aaaActivateTask = null;
		}
		aaaActivateTask = new AAAActivateTask();
		aaaActivateTask.setOnResultListener(listener);
		aaaActivateTask.set3A(aaa);
		// The activation code is sent together with the two MAC values from MacUtils.
		aaaActivateTask.execute(activecode,MacUtils.getMac(),MacUtils.getMac1());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate now:"+System.currentTimeMillis());
		setContentView(R.layout.activity_welcome);
        // The receiver is registered before initData starts the worker, so an early loss of
        // network already shows the dialog.
        registerNetworkReceiver();
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Because onDestroy runs on the UI thread, the dismissal happens immediately, before
		// mLoadingLayout is cleared.
		hideBufferLoad();
        unRegisterNetworkReceiver();
		mLoadingLayout = null;
		super.onDestroy();
	}

    //显示版本号和MAC地址
    private void initViews() {
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        String packageName = this.getPackageName();
        try {
            if (!TextUtils.isEmpty(packageName)) {
                String versionName = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
                if (versionName!=null) {
                     // Shows the version name and MAC address on two lines; nothing is shown if
                     // versionName is null.
                     tv_version.setText("V:"+versionName+"\r\nMAC:" + MacUtils.getMac());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

	private void initData() {
		showBufferLoad();
		LogUtil.d(TAG, "mUidString=" + mUidString);
		// Started after showBufferLoad, so the loading dialog covers the whole sign-in.
		new Thread(mRunnable).start();
	}

    //网络对话框退出按钮
    private NetworkDialog.DialogButtonListener networkExitBotton = new NetworkDialog.DialogButtonListener() {

        @Override
        public void onClick(Dialog dlg, View v) {
            // Exiting leaves mDlg set, but the activity finishes straight away.
            if(mDlg != null) {
                mDlg.dismiss();
                WelcomeActivity.this.finish();
			}

        }

    };

    private NetworkDialog.DialogButtonListener networkSettingBotton = new NetworkDialog.DialogButtonListener() {

        @Override
        public void onClick(Dialog dlg, View v) {
            // Opens the system Settings app by its explicit package and class.
            Intent resolveIntent = new Intent();
            resolveIntent.setClassName("com.android.settings", "com.android.settings.Settings");
            startActivity(resolveIntent);

            if(mDlg != null) {
                mDlg.dismiss();
                // Clearing the reference makes the next network loss build a new dialog.
                mDlg = null;
            }
        }

    };


    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    private void unRegisterNetworkReceiver() {
        // Paired with registerNetworkReceiver in onCreate.
        unregisterReceiver(receiver);
        receiver = null;
    }

    // 网络变化广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                    // Regaining the network only dismisses the dialog; the sign-in flow is not
                    // restarted.
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        LogUtil.d(TAG, "NET UP  network is ok.");
                        if(mDlg != null && mDlg.isShowing()){
                            mDlg.dismiss();
                        }
                    } else {
                        // The loading dialog is hidden so the network dialog is the only one
                        // showing.
                        hideBufferLoad();
                        LogUtil.e(TAG, "NET DOWN");
                        if(mDlg == null) {
                            LogUtil.e(TAG, "mDlg == null NET DOWN");
                            mDlg = new NetworkDialog(WelcomeActivity.this, R.style.dialog);
                            mDlg.setNegativeButtonListener(networkExitBotton);
                            mDlg.setPositiveButtonListener(networkSettingBotton);
                            mDlg.show();
                        } else {
                            LogUtil.e(TAG, "mDlg != null NET DOWN");
                            mDlg.show();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in handling the broadcast is logged and swallowed, so the
                // broadcast never crashes the activity.
                LogUtil.e(TAG,"error");
            }
        }
    };


}
