/*
 * Builds the account information page: MAC values, the installed version name, a check-update
 * button and a feedback button. initData reads the installed version code and fills nine question
 * strings; initView fills the texts and wires the two buttons, which sit in a row with left and
 * right moving between them. Check-update asks GetApkInfoPresenter for data, and the answer comes
 * back through the IGetApkInfoView callbacks at the end, which compare version codes and show a
 * toast. Feedback opens a full-screen popup with a contact tab and a question tab; choosing a
 * question shows a loading state that turns into a success state after five seconds, and its
 * button resets the popup and closes it.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.FeedbackQuestionAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.mvp.bean.ApkInfoItem;
import com.dorravik.sports.mvp.presenter.GetApkInfoPresenter;
import com.dorravik.sports.mvp.view.IGetApkInfoView;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.view.MyLinearLayoutManager;
import com.branenor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class InfoFragment extends BaseFragment implements IGetApkInfoView {
    private static final String TAG = InfoFragment.class.getSimpleName();
    private MainActivity act;
    private Context mContext;
    private ConstraintLayout mRoot;
    /**
     * feedback_button is a field so the popup's listeners can reach it; each popup sets it to its
     * own button.
     */
    private TextView mVersionText, feedback_button;
    private TextView mUpdateText, mFeedbackText;
    /**
     * Set each time the popup opens and cleared by its dismiss listener.
     */
    private PopupWindow mFeedbackPw;
    /**
     * Installed version code, read once in initData; stays 0 if the package lookup fails.
     */
    private int versioncode = 0;
    /**
     * Created with this fragment as its view, so its results arrive in onSucceedGetApkInfo or
     * showErrDialogGetApkInfo.
     */
    private GetApkInfoPresenter getApkInfoPresenter = new GetApkInfoPresenter(this);
    /**
     * Filled in initData, which runs only once since the view is cached; the popup's question
     * adapter shows it.
     */
    private List<String> mQuestionLists = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mContext = inflater.getContext();
        // view is kept in BaseFragment, so data and listeners are set up only on the first call;
        // initData comes first but only needs mContext and resources.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_info, container, false);
            initData();
            initView();
        }
        return view;
    }

    private void initData() {
        // Nine strings are added in this order; a click on row n logs the nth string.
        versioncode = getVersionCode(mContext);
        mQuestionLists.add(getResources().getString(R.string.problem_no_signal));
        mQuestionLists.add(getResources().getString(R.string.problem_not_changing));
        mQuestionLists.add(getResources().getString(R.string.problem_black_screen));
        mQuestionLists.add(getResources().getString(R.string.problem_green_screen));
        mQuestionLists.add(getResources().getString(R.string.problem_coded_channel));
        mQuestionLists.add(getResources().getString(R.string.problem_frozen));
        mQuestionLists.add(getResources().getString(R.string.problem_playback));
        mQuestionLists.add(getResources().getString(R.string.problem_out_of_sync));
        mQuestionLists.add(getResources().getString(R.string.problem_wrong_broadcast));
    }

    /**
     * Each call inflates a new popup, so its state starts fresh; the views below are local to this
     * popup and captured by its listeners.
     */
    public void showPopupWindow(Context context, View parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.dialog_feedback, null, false);//引入弹窗布局
        ConstraintLayout mContact = (ConstraintLayout) vPopupWindow.findViewById(R.id.feedback_contact_re);
        ConstraintLayout mFeedback = (ConstraintLayout) vPopupWindow.findViewById(R.id.feedback_question_re);
        RecyclerView mRecyclerView = (RecyclerView) vPopupWindow.findViewById(R.id.feedback_question_list);
        TextView mFeedbackTip = (TextView) vPopupWindow.findViewById(R.id.feedback_tip);
        ConstraintLayout mFeedbackStatusRe = (ConstraintLayout) vPopupWindow.findViewById(R.id.feedback_status_re);
        ImageView mFeedbackStatusIcon = (ImageView) vPopupWindow.findViewById(R.id.feedback_status_icon);
        TextView mFeedbackStatusText = (TextView) vPopupWindow.findViewById(R.id.feedback_status_text);
        TextView mFeedbackStatusButton = (TextView) vPopupWindow.findViewById(R.id.feedback_status_button);

        final TextView contact_button = (TextView) vPopupWindow.findViewById(R.id.contact_button);
        feedback_button = (TextView) vPopupWindow.findViewById(R.id.feedback_button);

        // Puts the question list back, hides the status panel and its button, then closes the
        // popup.
        mFeedbackStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFeedbackTip.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mFeedbackStatusRe.setVisibility(View.GONE);
                mFeedbackStatusButton.setVisibility(View.GONE);
                mFeedbackPw.dismiss();
            }
        });
        // Focusing the feedback tab colours it blue and the contact tab white, hides the contact
        // panel and shows the question panel.
        feedback_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    contact_button.setTextColor(getResources().getColor(R.color.white));
                    feedback_button.setTextColor(getResources().getColor(R.color.account_blue));
                    if (mContact.getVisibility() == View.VISIBLE){
                        mContact.setVisibility(View.GONE);
                    }
                    if (mFeedback.getVisibility() != View.VISIBLE){
                        mFeedback.setVisibility(View.VISIBLE);
                    }
                }else{
                    feedback_button.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Focusing the contact tab does the reverse: it shows the contact panel and hides the
        // questions.
        contact_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    feedback_button.setTextColor(getResources().getColor(R.color.white));
                    if (mContact.getVisibility() != View.VISIBLE){
                        mContact.setVisibility(View.VISIBLE);
                    }
                    if (mFeedback.getVisibility() == View.VISIBLE){
                        mFeedback.setVisibility(View.GONE);
                    }
                    contact_button.setTextColor(getResources().getColor(R.color.account_blue));
                }
            }
        });

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Full-screen and focusable, so key events go to the popup while it is open.
        mFeedbackPw = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mFeedbackPw.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss lets the next call build a new popup.
                mFeedbackPw = null;
            }
        });
        FeedbackQuestionAdapter adapter = new FeedbackQuestionAdapter(mContext, mQuestionLists);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                // Tags past the end of the question list are ignored.
                if (pos < mQuestionLists.size()) {
                    LogUtil.d(TAG, "select question:" + mQuestionLists.get(pos));
                    mFeedbackTip.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mFeedbackStatusIcon.setBackgroundResource(R.mipmap.loanding);
                    mFeedbackStatusText.setText(getResources().getString(R.string.notice_tip));
                    mFeedbackStatusRe.setVisibility(View.VISIBLE);
                    // After 5000 ms the icon and text switch to the success state and focus moves
                    // to the status button, which closes the popup.
                    mFeedbackStatusRe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFeedbackStatusIcon.setBackgroundResource(R.mipmap.ativo);
                            mFeedbackStatusText.setText(getResources().getString(R.string.send_success_tip));
                            mFeedbackStatusButton.setVisibility(View.VISIBLE);
                            mFeedbackStatusButton.requestFocus();
                        }
                    }, 5000);
                }

            }
        });
        // Up on the first question (tag 0) moves focus back to the feedback tab; other keys keep
        // default handling.
        adapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        if (view.getId() == R.id.feedback_question_item_bg) {
                            int pos = (int) view.getTag();
                            if (pos == 0){
                                feedback_button.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Focus is asked for the feedback tab before the popup is shown.
        feedback_button.requestFocus();
        mRecyclerView.setAdapter(adapter);
        //控制窗口想要显示的位置
        mFeedbackPw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void initView() {
        mRoot = (ConstraintLayout) view.findViewById(R.id.info_show_re);
        mVersionText = (TextView) view.findViewById(R.id.info_version);
        mUpdateText = (TextView) view.findViewById(R.id.info_check_update);
        mFeedbackText = (TextView) view.findViewById(R.id.info_feedback);
        TextView mac = (TextView) view.findViewById(R.id.info_mac);
        TextView mac1 = (TextView) view.findViewById(R.id.info_mac1);

        // Both values come from com.branenor.util.Utils.
        mac.setText(Utils.getMac());
        mac1.setText(Utils.getMac1());

        // The version name is shown after the "version" string; if the lookup fails or the name is
        // null, the text keeps its layout value.
        String packageName = mContext.getPackageName();
        try {
            if (!TextUtils.isEmpty(packageName)) {
                String versionName = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
                if (versionName != null) {
                    mVersionText.setText(getString(R.string.version)+versionName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer comes back through onSucceedGetApkInfo or showErrDialogGetApkInfo.
                getApkInfoPresenter.requestData(false);
            }
        });
        // Red marks the focused button, white the others; the feedback button does the same.
        mUpdateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mUpdateText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mUpdateText.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        mUpdateText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Every key-down first asks MainActivity to delay hiding the menu page, so the
                    // page stays open while the user moves.
                    Handler handler = StartApplication.getApp().getHandler();
                    if (handler != null) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }

                    // Left from check-update hands focus back to the menu; up and down are
                    // consumed so focus stays on this row.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MainActivity.MSG_MENU_ITEM_FOCUS);
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });
        mFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Opens the feedback popup centred on the page's root layout.
            showPopupWindow(mContext, mRoot);
            }
        });
        mFeedbackText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mFeedbackText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mFeedbackText.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        mFeedbackText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Handler handler = StartApplication.getApp().getHandler();
                    if (handler != null) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }

                    // Right, up and down are consumed; left moves to the check-update button, so
                    // the two buttons form one row.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        mUpdateText.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown (View view, int keyCode, KeyEvent event) {

        // Keys from the menu are never handled here, so a right press on the menu does not move
        // focus into this page.
        return false;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    @Override
    public void onSucceedGetApkInfo(ApkInfoItem updateInfo, int code) {
        // A null result shows nothing.
        if (updateInfo != null) {
            LogUtil.i(TAG, "CHECK_UPDATE versioncode=" + versioncode + " updateInfo.getVersioncode()=" + updateInfo.getVersioncode());
            // A newer code alone is not enough; the APK path must be set too. With installed code
            // 12, "13" with a path shows the new-version toast, while "12", or "13" without a
            // path, shows the newest-version toast.
            if (versioncode < Integer.valueOf(updateInfo.getVersioncode())
                    && updateInfo.getApk_path() != null) {
                Toast.makeText(mContext, getString(R.string.found_new_verion), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "Current Version is the newest.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void showErrDialogGetApkInfo(String msg, int code) {
        // A failed check shows its error message.
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
