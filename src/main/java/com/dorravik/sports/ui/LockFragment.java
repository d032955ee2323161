/*
 * Puts a password gate in front of a list of adult categories whose lock state the user can
 * toggle. onCreateView builds the view once, running initData (stored password, categories copied
 * from the activity's map) before initView, which reads both to set the tip text and fill the
 * adapter. The first submit stores a password, and a later matching submit reveals the category
 * list. A click on a category flips its lock flag, saves the bean through VodDao and posts an add
 * or delete message to the application handler. Keys reach onKeyDown from the menu, and left on
 * any control here posts MSG_MENU_ITEM_FOCUS.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.AdultCategoryAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.utils.ConfigSpUtil;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LockFragment extends BaseFragment {
    private static final String TAG = LockFragment.class.getSimpleName();

    private ConstraintLayout mLockPasswordLayout;
    private ConstraintLayout mCategoryLayout;
    private EditText mLockPasswordInput;
    private TextView mSubmitButton;
    private TextView mTip;
    private RecyclerView mCategoryList;

    private AdultCategoryAdapter mAdultAdapter;
    /**
     * Appended to only by initData, and it is this list that is passed to the adapter and that the
     * click handler indexes by the row's tag position.
     */
    private List<CatagoryBean> mLockCategoryList = new ArrayList<>();
    /**
     * Loaded under the "PASSWORD" key; empty means none set yet, and both the tip text and the
     * submit handler branch on that.
     */
    private String mPassword;
    private VodDao mVodDao = VodDao.newInstances();
    private MainActivity act;
    private Context mContext;

    public LockFragment() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG,"onHiddenChanged hidden:"+hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a MainActivity; a null result is
        // handled in initData.
        act = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so the fragment gets no view.
        if (container == null) {
            return null;
        }

        mContext = inflater.getContext();
        // When view is already set the cached layout is returned as is, so listeners are not
        // attached twice and initData does not append the categories a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_lock, container, false);
            initData();
            initView();
        }
        return view;
    }

    private void initData() {
        // The stored password, empty until the first submit sets one.
        mPassword = ConfigSpUtil.getParaStr("PASSWORD");
        if(act == null) {
            // Fall back to the activity held by the application
            act = StartApplication.getApp().getActivity();
            // With no activity the category list stays empty, and initView still runs, showing an
            // empty list.
            if (act == null){
                return ;
            }
        }

        // Only the map's values are kept, so rows follow the map's iteration order.
        Map<String, CatagoryBean> adultCategories = act.mAdultCategoryList;
        if(null != adultCategories){
            for (Map.Entry<String, CatagoryBean> entry : adultCategories.entrySet()) {
                mLockCategoryList.add(entry.getValue());
            }
        }

    }

    private void initView() {

        View root = view.findViewById(R.id.lock_bg);
        // Alpha runs from 0 to 255, so 200 leaves the backdrop about 78% opaque.
        root.getBackground().setAlpha(200);

        mLockPasswordLayout = view.findViewById(R.id.lock_password_re);
        mCategoryLayout = view.findViewById(R.id.lock_categories_re);
        mLockPasswordInput = view.findViewById(R.id.lock_password_input);
        mSubmitButton = view.findViewById(R.id.lock_submit);
        mTip = view.findViewById(R.id.lock_tip);
        mCategoryList = view.findViewById(R.id.lock_categories_list);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext,MyLinearLayoutManager.VERTICAL,false);
        mCategoryList.setLayoutManager(layoutManager);


        // Red text marks the button while it has D-pad focus, white otherwise.
        mSubmitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    mSubmitButton.setTextColor(getResources().getColor(R.color.red));
                }else{
                    mSubmitButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows a toast; nothing is stored or compared.
                String pw = mLockPasswordInput.getText().toString();
                if(pw.isEmpty()){
                    Toast.makeText(mContext, getResources().getString(R.string.input_passwd_tip),Toast.LENGTH_LONG).show();
                    return;
                }
                LogUtil.d(TAG,"password submitted");
                // First-time case: with stored "" and input "1234", mPassword becomes "1234" and
                // is persisted, but the categories stay hidden until "1234" is submitted again.
                if(mPassword.isEmpty()){
                    mPassword = pw;
                    ConfigSpUtil.putParaStr("PASSWORD",mPassword);
                }else{
                    // On a match focus moves to the first category row and the password panel
                    // is hidden, in that order: hiding the focused button first would hand focus
                    // to the window's first view. Nothing in this class shows the panel again.
                    if(mPassword.equals(pw)) {
                        mCategoryLayout.setVisibility(View.VISIBLE);
                        Utils.recyclerViewFocus(null,mCategoryList,mCategoryList,0);
                        mLockPasswordLayout.setVisibility(View.GONE);
                    }else{
                        // A wrong password leaves the input text and the panel unchanged.
                        Toast.makeText(mContext, getResources().getString(R.string.password_result_fail),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // There is no action filter, so both the key-down and key-up events run this and post the
        // handler messages. Right and down are swallowed to keep focus on the button, and left
        // hands focus back to the menu.
        mSubmitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Handler handler = StartApplication.getApp().getHandler();
                if(null != handler) {
                    handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if(null != handler) {
                        handler.sendEmptyMessage(MainActivity.MSG_MENU_ITEM_FOCUS);
                    }
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                return false;
            }
        });
        // Same handling as the submit button, except that down moves focus to the button
        // explicitly.
        mLockPasswordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Handler handler = StartApplication.getApp().getHandler();

                if(null != handler) {
                    handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if(null != handler) {
                        handler.sendEmptyMessage(MainActivity.MSG_MENU_ITEM_FOCUS);
                    }
                    return true;
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mSubmitButton.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Chosen once when the view is built, so it does not change after the first password is
        // stored.
        if(mPassword.isEmpty()){
            mTip.setText(getResources().getString(R.string.lock_key_first_hint));
        }else{
            mTip.setText(getResources().getString(R.string.lock_key_again_hint));
        }

        mAdultAdapter = new AdultCategoryAdapter(mContext,mLockCategoryList);
        // Only key-down is handled on category rows. Up and down return false and are left to the
        // list's own navigation.
        mAdultAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    Handler handler = StartApplication.getApp().getHandler();
                    if(null != handler) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if(null != handler) {
                            handler.sendEmptyMessage(MainActivity.MSG_MENU_ITEM_FOCUS);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        mAdultAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's tag must hold an Integer position; a position outside the list is
                // ignored.
                int pos = (int)view.getTag();

                if(pos >= 0 && pos < mLockCategoryList.size()){
                    // Unlocking clears the flag, hides the row's lock icon and posts
                    // MSG_ADD_ADULT_CHANNEL with the bean. Locking does the reverse and posts
                    // MSG_DEL_ADULT_CHANNEL. The row is updated in place without notifying the
                    // adapter.
                    if(mLockCategoryList.get(pos).isLock()){
                        mLockCategoryList.get(pos).setLock(false);
                        // addCategoryBean is called in both branches, saving the bean with its new
                        // lock flag.
                        mVodDao.addCategoryBean(mLockCategoryList.get(pos));

                        ImageView lockImg = view.findViewById(R.id.category_lock_icon);
                        if(null != lockImg)
                            lockImg.setVisibility(View.GONE);

                        Handler handler = StartApplication.getApp().getHandler();
                        if (null != handler) {
                            Message message = handler.obtainMessage();
                            message.what = MainActivity.MSG_ADD_ADULT_CHANNEL;
                            message.obj = mLockCategoryList.get(pos);
                            handler.sendMessage(message);
                        }
                    }else{
                        mLockCategoryList.get(pos).setLock(true);
                        mVodDao.addCategoryBean(mLockCategoryList.get(pos));

                        ImageView lockImg = view.findViewById(R.id.category_lock_icon);
                        if(null != lockImg)
                            lockImg.setVisibility(View.VISIBLE);

                        Handler handler = StartApplication.getApp().getHandler();
                        if(null != handler){
                            Message message = handler.obtainMessage();
                            message.what = MainActivity.MSG_DEL_ADULT_CHANNEL;
                            message.obj = mLockCategoryList.get(pos);
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        });
        mCategoryList.setAdapter(mAdultAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(v.getId() == R.id.menu_tab_item_bg){
                    if(mLockPasswordLayout.getVisibility() == View.GONE){
                        Utils.recyclerViewFocus(null,mCategoryLayout,mCategoryList,0);
                    }else{
                        if(mLockPasswordInput != null){
                            mLockPasswordInput.requestFocus();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
