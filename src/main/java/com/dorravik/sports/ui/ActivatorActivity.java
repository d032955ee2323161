/*
 * Runs the activation screen, where the user enters a 16-character code shown as four groups of
 * four separated by dashes. The button strips the dashes, uppercases the code and sends it to an
 * AAA server with AAAActivateTask. A successful activation saves the trial flag, the encrypted
 * user id and activation time, the code and the remaining days to shared preferences, then
 * registers the returned user id with AAARegisterTask. A successful registration turns the button
 * into a Continue button that opens MainActivity. Server addresses come from the "3aips" intent
 * extra or from a background DNS lookup, and get3AIP hands them out one by one to both retry
 * chains.
 */
package com.dorravik.sports.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ActivatorActivity extends AppCompatActivity {

    private static final String TAG = ActivatorActivity.class.getSimpleName();
    /**
     * The submitted code with dashes removed, trimmed and uppercased; every activation retry
     * resends it and a success stores it under "code".
     */
    private String CODE = null;
    /**
     * Plain user id from the last successful activation, kept so register retries can resend it
     * after the listener's result object is gone.
     */
    private String mUidString = "";
    private EditText mEditText;
    private TextView mActivateButton;
    private ImageView mActivateFailIcon;
    private ImageView mActivateSuccessIcon;
    private TextView mActivateFailText;
    private TextView mActivateSuccessText;
    private TextView mActivateTip;
    private TextView mCodeTip;
    private NetworkDialog mDlg = null;
    /**
     * Failures in a row on the current address, shared by the activation and register chains;
     * reaching 3 moves on to the next address. Activation success does not reset it, so earlier
     * activation failures on an address count against registration there.
     */
    private int mCountFail = 0;
    /**
     * Last text the watcher saw; comparing lengths with it separates typing from deleting, and
     * onClick overwrites it with the field's text.
     */
    private String mInputString = null;

    private List<String> m3AIPList; // AAA服务器地址列表
    private int m3AIPPosition = 0;  // 下一个要使用的地址索引
    private String aaa = "aaa-primary.example";  // 当前使用的AAA地址

    private AAARegisterTask aaaRegisterTask = null;
    private AAAActivateTask aaaActivateTask = null;

    /**
     * Starts from the "trial" intent extra; a successful activation overwrites it from the result
     * and persists it.
     */
    private boolean bTrial = false;
    /**
     * Set when an activation request is sent and cleared at the start of every activation result;
     * while set, the button only shows a toast.
     */
    private boolean bActivating = false;
    View contentView;

    private LiveLoadingDialog1 mLoadingLayout;

    /**
     * Returns the next address and advances m3AIPPosition. A non-empty list yields each entry once
     * in order, then null; e.g. two entries give entry 0 (position 1), entry 1 (position 2), then
     * null. An empty list yields the fallback host once, at position 0, then null. onClick resets
     * the position to 0 to start over.
     */
    private String get3AIP() {
        if (m3AIPList == null) {
            return null;
        }

        if (m3AIPList.size() > 0) {
            if (m3AIPPosition < m3AIPList.size()) {
                return m3AIPList.get(m3AIPPosition++);
            } else {
                return null;
            }
        } else {
            if (m3AIPPosition == 0) {
                m3AIPPosition++;
                return "aaa-primary.example";
            } else {
                return null;
            }
        }
    }

    /**
     * 根据主机名获取相应的ip
     *
     * @param host 主机名
     */
    private void getAllByName(String host) {
        // Resolves the host and appends each address's text form to m3AIPList. If the host is
        // unknown it only logs, so the list stays empty and get3AIP falls back to its default
        // host.
        try {
            LogUtil.d(TAG, "使用InetAddress类的方法获取网站" + host + "的IP地址...");
            // This count comes from its own lookup; the loop below uses a second lookup's result.
            LogUtil.d(TAG, "总共ip个数：" + InetAddress.getAllByName(host).length);
            InetAddress[] inetadd = InetAddress.getAllByName(host);
            for (int i = 0; i < inetadd.length; i++) {
                LogUtil.d(TAG, "第" + (i + 1) + "个ip：" + inetadd[i].getHostAddress());
                if (inetadd[i].getHostAddress() != null) {
                    m3AIPList.add(inetadd[i].getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            LogUtil.d(TAG, "获取" + host + "的IP地址失败！没有对应的IP！");
        }
    }

    /**
     * Runs on a worker thread from onCreate, because Android forbids network lookups on the main
     * thread. It fills the list, takes its first address as the current one and resets the failure
     * count.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getAllByName("aaa-pool.example");
            aaa = get3AIP();
            LogUtil.d(TAG, "m3AIPPosition=" + m3AIPPosition);
            mCountFail = 0;
        }
    };

    /**
     * 向AAA发起注册
     */
    public void registerAAA(String ip, AAARegisterTask.OnResultListener registerResultListener, String sn) {
        // A running task is cancelled first; AsyncTask does not call onPostExecute after cancel,
        // so only the new task's result reaches the listener. A fresh task is built because an
        // AsyncTask instance runs once.
        if (aaaRegisterTask != null && aaaRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
            aaaRegisterTask.cancel(true);
            aaaRegisterTask = null;
        }

        aaaRegisterTask = new AAARegisterTask();
        aaaRegisterTask.setOnResultListener(registerResultListener);
        aaaRegisterTask.set3A(ip);
        // The serial or user id passed here is what the register task sends to the server at the
        // given address.
        aaaRegisterTask.execute(sn);
    }

    /**
     * 向AAA发起激活
     */
    public void activateAuth(String ip, AAAActivateTask.OnResultListener activateResultListener, String id) {
        // Same cancel-then-replace scheme as registerAAA; the request carries the code plus two
        // MAC values from Utils.
        if (aaaActivateTask != null && aaaActivateTask.getStatus() == AsyncTask.Status.RUNNING) {
            aaaActivateTask.cancel(true);
            aaaActivateTask = null;
        }

        aaaActivateTask = new AAAActivateTask();
        aaaActivateTask.setOnResultListener(activateResultListener);
        aaaActivateTask.set3A(ip);
        aaaActivateTask.execute(id, Utils.getMac(), Utils.getMac1());
    }

    /**
     * Dismisses only a showing dialog, so several failure and success paths can call it more than
     * once.
     */
    private void hideBufferLoad() {
        if (mLoadingLayout != null && mLoadingLayout.isShowing()) {
            mLoadingLayout.dismiss();
            LogUtil.d(TAG, "hide load");
        }
    }

    /**
     * The dialog is created on first use and reused afterwards.
     */
    private void showBufferLoad() {
        if (null == mLoadingLayout) {
            mLoadingLayout = new LiveLoadingDialog1(this, R.style.Exitdialog);
        }
        if ((mLoadingLayout != null) && (!mLoadingLayout.isShowing())) {
            mLoadingLayout.show();
            LogUtil.d(TAG, "show load");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_activator, null);
        setContentView(contentView);
        // The flag defaults to false when the caller passes nothing.
        bTrial = getIntent().getBooleanExtra("trial", false);
        // With a caller-supplied list no lookup runs and get3AIP uses that list.
        m3AIPList = getIntent().getStringArrayListExtra("3aips");

        // With no list, an empty one is created right away so get3AIP and the watcher never see
        // null, and the background lookup fills it.
        if (null == m3AIPList) {
            m3AIPList = new ArrayList<>();
            new Thread(mRunnable).start();
        }

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Cancelling here means the pending result callback is not delivered, so any retry chain
        // stops when the screen leaves the foreground.
        if (aaaRegisterTask != null && aaaRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
            aaaRegisterTask.cancel(true);
            aaaRegisterTask = null;
        }
        if (aaaActivateTask != null && aaaActivateTask.getStatus() == AsyncTask.Status.RUNNING) {
            aaaActivateTask.cancel(true);
            aaaActivateTask = null;
        }
        super.onPause();
    }

    /**
     * Copies every character except '-'; e.g. "ABCD-EFGH-IJKL-MNOP" becomes "ABCDEFGHIJKLMNOP", 16
     * characters.
     */
    private String GetCode(String str) {
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '-') {
                ret.append(str.charAt(i));
            }
        }
        return ret.toString();
    }

    protected void initView() {
        mEditText = (EditText) findViewById(R.id.activator_input);
        mActivateSuccessIcon = (ImageView) findViewById(R.id.activate_success_icon);
        mActivateFailIcon = (ImageView) findViewById(R.id.activate_fail_icon);
        mActivateSuccessText = (TextView) findViewById(R.id.activate_success_text);
        mActivateFailText = (TextView) findViewById(R.id.activate_fail_text);
        mActivateButton = (TextView) findViewById(R.id.activator_button);
        mActivateTip = (TextView) findViewById(R.id.activator_tip);
        mCodeTip = (TextView) findViewById(R.id.activate_code_tip);

        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The Back key pressed inside the field closes the screen; returning true keeps
                // the key from reaching other handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text before this change tells typing from deleting: a separator the user
                // deleted is not put back.
                boolean typed = mInputString == null || s.length() > mInputString.length();
                mInputString = s.toString();

                // 19 is 16 code characters plus 3 dashes. Longer text is cut to 19, the cursor
                // goes to the end, and a toast is shown. The setText call re-enters this watcher
                // at 19 characters, shorter than the stored text, so that pass does nothing.
                if (mInputString.length() > 19) {
                    String newStr = mInputString.substring(0, 19);

                    LogUtil.i(TAG, "newStr=" + newStr);
                    mEditText.setText(newStr);
                    mEditText.setSelection(newStr.length());
                    Toast.makeText(ActivatorActivity.this,
                            getString(R.string.had_input_16bit), Toast.LENGTH_SHORT)
                            .show();
                } else if (typed && mInputString != null
                        && (mInputString.length() == 4
                        || mInputString.length() == 9 || mInputString
                        .length() == 14)) {
                    // 每4位自动插入分隔符
                    mInputString = mInputString + "-";
                    mEditText.setText(mInputString);
                    mEditText.setSelection(mInputString.length());
                }

            }
        });

        // Red marks the focused button while focus moves with the D-pad; it returns to white on
        // leaving.
        mActivateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mActivateButton.setTextColor(getResources()
                            .getColor(R.color.red));
                } else {
                    mActivateButton.setTextColor(getResources()
                            .getColor(R.color.white));
                }
            }
        });

        mActivateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputString = mEditText.getText().toString();
                // Only the length is checked, so the text must already be in its 19-character
                // dashed form.
                if (mInputString != null && mInputString.length() != 19) {
                    Toast.makeText(ActivatorActivity.this,
                            getResources().getString(R.string.input_16bit_code),
                            Toast.LENGTH_SHORT).show();
                } else if (bActivating) {
                    Toast.makeText(ActivatorActivity.this,
                            getResources().getString(R.string.activating),
                            Toast.LENGTH_SHORT).show();
                } else {
                    mCodeTip.setVisibility(View.GONE);
                    String newStr = GetCode(mInputString);
                    CODE = newStr.trim().toUpperCase();
                    LogUtil.i(TAG, "onClick CODE=" + CODE);
                    showBufferLoad();

                    // Each click restarts address selection from the first entry and clears the
                    // failure count, so a new attempt never continues a previous one's position.
                    m3AIPPosition = 0;
                    aaa = get3AIP();
                    if (aaa != null) {
                        mCountFail = 0;
                        bActivating = true;
                        activateAuth(aaa, mActivateAuthResultListener, CODE);
                    } else {
                        Toast.makeText(ActivatorActivity.this,
                                getResources().getString(R.string.msg_neterror),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 激活结果回调
     */
    AAAActivateTask.OnResultListener mActivateAuthResultListener = new AAAActivateTask.OnResultListener() {

        @Override
        public void onResult(AAAActivateResult result) {
            // Cleared on every result, including failures that send a retry below.
            bActivating = false;
            hideBufferLoad();
            // A null result only hides the loading dialog and leaves the screen as it was.
            if (result != null) {
                LogUtil.d(TAG, "code=" + result.CODE + " info=" + result.INFO);
                // The server reports success with a numeric code of 0.
                if (result.CODE.length() != 0 && Integer.valueOf(result.CODE) == 0) {
                    // A formal usage code takes precedence over a trial code; whichever is present
                    // becomes the user id and decides the trial flag. If neither is present,
                    // USERID stays as the result delivered it.
                    if (result.FORMALUSAGECODE != null && !result.FORMALUSAGECODE.isEmpty()) {
                        result.USERID = result.FORMALUSAGECODE;
                        bTrial = false;
                    } else if (result.TRIAL_CODE != null && !result.TRIAL_CODE.isEmpty()) {
                        result.USERID = result.TRIAL_CODE;
                        bTrial = true;
                    }
                    // The trial flag is saved before the user id is checked, so it is stored even
                    // when the empty-id branch reports failure.
                    StartApplication.getApp().sharedPre.edit().putBoolean("trial", bTrial).commit();

                    // An empty user id after a success code is shown as an activation failure, and
                    // the failure count is reset.
                    if (result.USERID.isEmpty()) {
                        Toast.makeText(ActivatorActivity.this,
                                getString(R.string.activate_fail) + " " + result.INFO, Toast.LENGTH_SHORT).show();
                        hideBufferLoad();
                        mActivateTip.setVisibility(View.GONE);
                        mActivateFailIcon.setVisibility(View.VISIBLE);
                        mActivateFailText.setVisibility(View.VISIBLE);

                        mCountFail = 0;
                    } else {
                        Toast.makeText(ActivatorActivity.this, getString(R.string.activate_login),
                                Toast.LENGTH_SHORT).show();
                        // The user id and activation time are stored encrypted with VKNetBossUtils
                        // under a fixed key; the plain id stays in mUidString for register
                        // retries.
                        String CODE1 = VKNetBossUtils.encrypt(result.USERID, "c%t/s6=-");
                        StartApplication.getApp().sharedPre.edit().putString("uid", CODE1).commit();
                        CODE1 = VKNetBossUtils.encrypt(result.ACTIVATETM, "c%t/s6=-");
                        StartApplication.getApp().sharedPre.edit().putString("atime", CODE1).commit();
                        mUidString = result.USERID;
                        // Registration goes to the same address that accepted the activation.
                        registerAAA(aaa, mRegisterResultListener, result.USERID);

                        StartApplication.getApp().sharedPre.edit().putString("code", CODE).commit();
                        // The remaining days go through the application object and are read back
                        // from it as the string that is saved.
                        StartApplication.getApp().setRemainValidDay(result.REMAINVALIDDAYS);
                        StartApplication.getApp().sharedPre.edit().putString("remain", StartApplication
                                .getApp().getRemainValidDay()).commit();
                    }
                } else {
                    // Example: the first failure makes the count 1 and the second makes it 2, each
                    // resending to the same address; the third makes it 3 and moves on to the next
                    // address with the count reset, so each address gets three attempts.
                    mCountFail++;
                    if (mCountFail < 3) {
                        LogUtil.i(TAG, "activate fail.try again mCountFail=" + mCountFail + " code=" + CODE);

                        activateAuth(aaa, mActivateAuthResultListener, CODE);
                    } else {
                        // When the addresses run out, the failure icon and text replace the tip
                        // and the server's INFO text is shown in a toast.
                        aaa = get3AIP();
                        if (aaa != null) {
                            mCountFail = 0;
                            activateAuth(aaa, mActivateAuthResultListener, CODE);
                        } else {
                            Toast.makeText(ActivatorActivity.this,
                                    getString(R.string.activate_fail) + " " + result.INFO, Toast.LENGTH_SHORT)
                                    .show();
                            hideBufferLoad();
                            mActivateTip.setVisibility(View.GONE);
                            mActivateFailIcon.setVisibility(View.VISIBLE);
                            mActivateFailText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

    };

    AAARegisterTask.OnResultListener mRegisterResultListener = new AAARegisterTask.OnResultListener() {

        @Override
        public void onResult(AAARegisterResult result) {
            if (result != null) {
                LogUtil.d(TAG, "code=" + result.CODE + " info=" + result.INFO);
                // Success hides the dialog, hides the input field and shows the success icon and
                // text.
                if (result.CODE.length() != 0 && Integer.valueOf(result.CODE) == 0) {
                    hideBufferLoad();

                    mActivateTip.setVisibility(View.GONE);
                    mEditText.setVisibility(View.GONE);
                    mActivateSuccessIcon.setVisibility(View.VISIBLE);
                    mActivateSuccessText.setVisibility(View.VISIBLE);
                    // The button is relabelled and its click listener replaced, so the next press
                    // opens MainActivity and closes this screen.
                    mActivateButton.setText(getString(R.string.Continue));
                    mActivateButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(ActivatorActivity.this, MainActivity.class);
                            startActivity(it);
                            finish();
                        }
                    });
                } else {
                    // Uses the same three-attempts-per-address scheme as activation, resending the
                    // stored plain user id.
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
                            Toast.makeText(ActivatorActivity.this,
                                    getString(R.string.register_fail) + " " + result.INFO, Toast.LENGTH_SHORT)
                                    .show();
                            hideBufferLoad();
                            // Only after every address has failed, server codes 20100 or 20001
                            // clear the stored "uid"; this write goes through the application's
                            // editor rather than sharedPre.edit().
                            if (result.CODE.length() != 0
                                    && (Integer.valueOf(result.CODE) == 20100 || Integer.valueOf(result.CODE) == 20001)) {
                                StartApplication.getApp().editor.putString("uid", "").commit();
                            }
                            mActivateTip.setVisibility(View.GONE);
                            mActivateFailIcon.setVisibility(View.VISIBLE);
                            mActivateFailText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * D-pad Up from the button focuses the input, and D-pad Down from the input focuses the
     * button. These moves are consumed, and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focused = getCurrentFocus();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (focused != null && focused.getId() == R.id.activator_button) {
                        mEditText.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (focused != null && focused.getId() == R.id.activator_input) {
                        mActivateButton.requestFocus();
                        return true;
                    }
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
