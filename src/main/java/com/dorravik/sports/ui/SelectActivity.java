/*
 * Lets the user pick a trial or a paid plan, and for the trial runs a two-step sign-up against an
 * auth server: an activation request with a fixed code, then a registration with the user id that
 * activation returns. Server addresses come from a list passed in the intent or built by resolving
 * a host name on a worker thread, and get3AIP hands them out in order. Each step fails over to the
 * next address after three failed attempts against the current one, and gives up with a toast once
 * the list runs out. Registration success opens MainActivity, while the plan button opens
 * ActivatorActivity.
 */
package com.dorravik.sports.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.auth.AAAActivateResult;
import com.dorravik.sports.auth.AAAActivateTask;
import com.dorravik.sports.auth.AAARegisterResult;
import com.dorravik.sports.auth.AAARegisterTask;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.view.LiveLoadingDialog1;
import com.dorravik.sports.view.NetworkDialog;
import com.branenor.helper.VKNetBossUtils;
import com.branenor.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends AppCompatActivity {
    private static final String TAG = SelectActivity.class.getSimpleName();

    private TextView mTrialButton;
    private TextView mPlanButton;
    private LiveLoadingDialog1 mLoadingLayout;

    /**
     * Copied from the "trial" preference in onCreate; decides whether the trial button is shown at
     * all.
     */
    private boolean bTrial = false;

    private AAARegisterTask aaaRegisterTask = null;
    private AAAActivateTask aaaActivateTask = null;

    /**
     * Consecutive failures against the current server; reset when a new server is taken or the
     * user starts over.
     */
    private int mCountFail = 0;
    private String mInputString = null;
    /**
     * Ordered server addresses, taken from the "3aips" intent extra or filled by getAllByName.
     */
    private List<String> m3AIPList = null;
    /**
     * Index of the next address get3AIP will return; reset to 0 on each trial click.
     */
    private int m3AIPPosition = 0;
    /**
     * Server address used by both the activation and the registration tasks, replaced as failover
     * moves down the list.
     */
    private String aaa = "auth-primary.example";
    private NetworkDialog mDlg=null;
    /**
     * User id from the last successful activation, kept so registration retries can resend it.
     */
    private String mUidString="";

    /**
     * Started on a worker thread from onCreate only when no list came in the intent; it resolves
     * the host, takes the first address and clears the failure count.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getAllByName("auth-list.example");
            aaa = get3AIP();
            LogUtil.d(TAG, "m3AIPPosition=" + m3AIPPosition);
            mCountFail = 0;
        }
    };

    /**
     * With list [A, B] successive calls return A, B, then null; with an empty list the first call
     * returns the fixed host name and moves the position to 1, so later calls return null; a null
     * list always gives null.
     */
    private String get3AIP() {
        if (m3AIPList == null) return null;
        if (m3AIPList.size() > 0) {
            if (m3AIPPosition < m3AIPList.size()) {
                return m3AIPList.get(m3AIPPosition++);
            }
        } else {
            if (m3AIPPosition == 0) {
                m3AIPPosition++;
                return "auth-primary.example";
            }
        }
        return null;
    }

    /**
     * 解析域名，把得到的IP地址加入3A服务器列表
     */
    private void getAllByName(String domainname) {
        try {
            LogUtil.d(TAG, "使用InetAddress类的方法获取网站" + domainname + "的IP地址...");
            // If resolution throws, nothing is added, so the list stays empty and get3AIP falls
            // back to the fixed host name; m3AIPList must already be non-null here.
            InetAddress[] inetadd = InetAddress.getAllByName(domainname);
            for (int i = 0; i < inetadd.length; i++) {
                LogUtil.d(TAG, "第" + (i + 1) + "个ip：" + inetadd[i].getHostAddress());
                if (inetadd[i].getHostAddress() != null) {
                    m3AIPList.add(inetadd[i].getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            LogUtil.d(TAG, "获取" + domainname + "的IP地址失败！没有对应的IP！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        bTrial = StartApplication.getApp().sharedPre.getBoolean("trial", false);
        // When the extra is present, no lookup runs and the passed list is used as is.
        m3AIPList = getIntent().getStringArrayListExtra("3aips");
        if (m3AIPList == null) {
            m3AIPList = new ArrayList<String>();
            new Thread(mRunnable).start();
        }
        LogUtil.d(TAG, "onCreate ip list:" + m3AIPList.size());
        for (int i = 0; i < m3AIPList.size(); i++) {
            LogUtil.d(TAG, "第" + (i + 1) + "个ip：" + m3AIPList.get(i));
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mTrialButton = (TextView) findViewById(R.id.trial_period);
        mPlanButton = (TextView) findViewById(R.id.active_plan);
        // Without the trial flag the trial button is removed, so the plan button takes focus.
        if (bTrial) {
            mTrialButton.requestFocus();
        } else {
            mTrialButton.setVisibility(View.GONE);
            mPlanButton.requestFocus();
        }

        // Focused text turns red and unfocused text white, the only cue for which button is
        // selected.
        mTrialButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTrialButton.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mTrialButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        mPlanButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPlanButton.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mPlanButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        mPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a plan clears the stored trial flag before handing over, so a later
                // visit to this screen hides the trial button.
                mCountFail = 0;
                Intent it = new Intent(SelectActivity.this, ActivatorActivity.class);
                it.putExtra("trial", false);
                StartApplication.getApp().sharedPre.edit().putBoolean("trial", false).commit();
                startActivity(it);
                finish();
            }
        });

        mTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBufferLoad();

                StartApplication.getApp().sharedPre.edit().putBoolean("trial", true).commit();
                // Each trial click restarts the server walk from the first address.
                m3AIPPosition = 0;
                aaa = get3AIP();
                if (aaa != null) {
                    activateAuth(aaa, mActivateAuthResultListener, "1111111111111111");
                } else {
                    Toast.makeText(SelectActivity.this, getResources().getString(R.string.msg_neterror), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * A null result returns early and leaves the loading dialog up.
     */
    AAARegisterTask.OnResultListener mRegisterResultListener = new AAARegisterTask.OnResultListener() {
        @Override
        public void onResult(AAARegisterResult registerResult) {
            if (registerResult == null) return;
            LogUtil.d(TAG, "code=" + registerResult.CODE + " info=" + registerResult.INFO);
            //注册成功，开始播放
            if (Integer.valueOf(registerResult.CODE) == 0 && registerResult.CODE.length() != 0) {
                hideBufferLoad();
                Toast.makeText(SelectActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                Intent it = new Intent(SelectActivity.this, MainActivity.class);
                startActivity(it);
                finish();
            } else {
                // After three failures on one server (counts 1 and 2 retry, 3 moves on) the next
                // address is tried with a fresh count.
                mCountFail++;
                if (mCountFail < 3) {
                    LogUtil.i(TAG, "register fail.try again mCountFail=" + mCountFail + " uid=" + mUidString);
                    registerAAA(aaa, mRegisterResultListener, mUidString);
                } else {
                    aaa = get3AIP();
                    if (aaa != null) {
                        mCountFail = 0;
                        registerAAA(aaa, mRegisterResultListener, mUidString);
                    } else {
                        Toast.makeText(SelectActivity.this, getString(R.string.register_fail) + " " + registerResult.INFO, Toast.LENGTH_SHORT).show();
                        hideBufferLoad();
                        // Only when every server is exhausted and this is a trial with code 44 or
                        // 20001 is the stored uid cleared and this screen reopened; the list is
                        // passed along so the new instance skips the host lookup.
                        if(bTrial && (Integer.valueOf(registerResult.CODE) == 44 || Integer.valueOf(registerResult.CODE) == 20001)) {
                            StartApplication.getApp().editor.putString("uid", "").commit();
                            Toast.makeText(SelectActivity.this, getString(R.string.trial_period_tip), Toast.LENGTH_SHORT).show();
                            Intent it = new Intent(SelectActivity.this, SelectActivity.class);
                            if(m3AIPList != null) {
                                it.putStringArrayListExtra("3aips", (ArrayList<String>) m3AIPList);
                            }
                            startActivity(it);
                            finish();
                        }
                    }
                }
            }
        }
    };


    AAAActivateTask.OnResultListener mActivateAuthResultListener = new AAAActivateTask.OnResultListener() {
        @Override
        public void onResult(AAAActivateResult activateResult) {
            // The dialog is hidden for every result, including the ones that lead to a retry
            // below.
            hideBufferLoad();
            if (activateResult == null) return;
            LogUtil.d(TAG, "code=" + activateResult.CODE + " info=" + activateResult.INFO);
            //认证通过，注册服务器，等注册成功，再开始播放
            if (Integer.valueOf(activateResult.CODE) == 0 && activateResult.CODE.length() != 0) {
                mCountFail = 0;
                // User id and activation time are stored encrypted with VKNetBossUtils, while
                // "code" below keeps the plain user id.
                String encryptString = VKNetBossUtils.encrypt(activateResult.USERID, "c%t/s6=-");
                StartApplication.getApp().sharedPre.edit().putString("uid", encryptString).commit();
                encryptString = VKNetBossUtils.encrypt(activateResult.ACTIVATETM, "c%t/s6=-");
                StartApplication.getApp().sharedPre.edit().putString("atime", encryptString).commit();
                mUidString = activateResult.USERID;
                // Registration runs asynchronously, so the remaining preferences are written
                // before its listener is called.
                registerAAA(aaa, mRegisterResultListener, activateResult.USERID);
                StartApplication.getApp().sharedPre.edit().putString("code", activateResult.USERID).commit();
                StartApplication.getApp().setRemainValidDay(activateResult.REMAINVALIDDAYS);
                StartApplication.getApp().sharedPre.edit().putString("remain", StartApplication.getApp().getRemainValidDay()).commit();
            } else if (Integer.valueOf(activateResult.CODE) == 44) {
                hideBufferLoad();
                Toast.makeText(SelectActivity.this, getString(R.string.trial_error), Toast.LENGTH_LONG).show();
                StartApplication.getApp().editor.putString("uid", "").commit();
                StartApplication.getApp().sharedPre.edit().putBoolean("trial", false).commit();
                Intent it = new Intent(SelectActivity.this, SelectActivity.class);
                it.putStringArrayListExtra("3aips", (ArrayList<String>) m3AIPList);
                startActivity(it);
                finish();
            } else {
                // Same three-attempts-per-server scheme as registration, always resending the
                // fixed activation code.
                mCountFail++;
                if (mCountFail < 3) {
                    LogUtil.i(TAG, "activate fail.try again mCountFail=" + mCountFail + " code=");
                    activateAuth(aaa, mActivateAuthResultListener, "1111111111111111");
                } else {
                    aaa = get3AIP();
                    if (aaa != null) {
                        mCountFail = 0;
                        activateAuth(aaa, mActivateAuthResultListener, "1111111111111111");
                    } else {
                        Toast.makeText(SelectActivity.this, getString(R.string.activate_fail) + " " + activateResult.INFO, Toast.LENGTH_LONG).show();
                        hideBufferLoad();
                    }
                }
            }
        }
    };

    /**
     * A still-running earlier task is cancelled and dropped before a new one is built, because an
     * AsyncTask instance can execute only once; the uid is the sole execute argument.
     */
    public void registerAAA(String aaa, AAARegisterTask.OnResultListener onResultListener, String uid) {
        if (aaaRegisterTask != null
                && aaaRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
            aaaRegisterTask.cancel(true);
            aaaRegisterTask = null;
        }
        aaaRegisterTask = new AAARegisterTask();
        aaaRegisterTask.setOnResultListener(onResultListener);
        aaaRegisterTask.set3A(aaa);
        aaaRegisterTask.execute(uid);
    }


    /**
     * Same replacement scheme as registerAAA; the code and two MAC values from Utils are passed as
     * the three execute arguments.
     */
    public void activateAuth(String aaa, AAAActivateTask.OnResultListener onResultListener, String code) {
        if (aaaActivateTask != null
                && aaaActivateTask.getStatus() == AsyncTask.Status.RUNNING) {
            aaaActivateTask.cancel(true);
            aaaActivateTask = null;
        }
        aaaActivateTask = new AAAActivateTask();
        aaaActivateTask.setOnResultListener(onResultListener);
        aaaActivateTask.set3A(aaa);
        aaaActivateTask.execute(code, Utils.getMac(), Utils.getMac1());
    }

    private void hideBufferLoad() {
        // Safe to call when no dialog was ever created or it is already dismissed.
        if (mLoadingLayout != null && mLoadingLayout.isShowing()) {
            mLoadingLayout.dismiss();
            LogUtil.d(TAG, "hide load");
        }
    }

    private void showBufferLoad() {
        // The dialog is created lazily once and reused, and the isShowing check keeps repeated
        // trial clicks from showing it twice.
        if (mLoadingLayout == null) {
            mLoadingLayout = new LiveLoadingDialog1(this, R.style.Exitdialog);
        }
        if (mLoadingLayout != null && !mLoadingLayout.isShowing()) {
            mLoadingLayout.show();
            LogUtil.d(TAG, "show load");
        }
    }
}
