/*
 * Builds four tab entries and their content fragments, shows the first one at once, then swaps the
 * content as D-pad focus moves between tabs. Key-down events on a tab post
 * MSG_DELAY_HIDE_MENU_PAGE. Left posts MSG_TOP_MENU_ITEM_FOCUS, and other keys go to the current
 * content fragment's onKeyDown, which is how right moves focus into that content. onKeyDown and
 * setFocus let other code route keys here and return focus to the last tab.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.MenuFragAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.MyTabItem;
import com.dorravik.sports.utils.FragmentMgr;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu with four tabs, each tied to a content fragment shown in R.id.content_id. Focusing a
 * tab switches the content.
 */
public class MenuFragment extends BaseFragment {

    private static final String TAG = MenuFragment.class.getSimpleName();
    private MainActivity act;

    private RecyclerView mMenuList;
    private MenuFragAdapter mMenuAdapter;

    private Context mContext;
    /**
     * Index of the content on screen, -1 until initData sets it to 0; focus landing on the same
     * tab skips the replace.
     */
    private int selectIndex = -1;
    /**
     * The content fragment on screen, set with the first one and on each switch. Keys of the tabs
     * are forwarded to it.
     */
    private BaseFragment mCurrentFragment = null;
    private List<Fragment> mFragments;
    private List<MyTabItem> indexList = new ArrayList<>();
    /**
     * Set on focus gain and loss alike, so after focus leaves the menu it still holds the last tab
     * view for setFocus.
     */
    private View mFocusView;
    public MenuFragment() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG,"onHiddenChanged hidden:"+hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mContext = inflater.getContext();
        // initData must run before initView because it creates the adapter that initView attaches
        // to the list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_menu, container, false);
            initData();
            initView();
        }
        return view;
    }

    private void initData() {
        MyTabItem tabItem;

        tabItem = new MyTabItem();
        tabItem.setTabItemNormalIcon(R.mipmap.menu_fav_default);
        tabItem.setTabItemFocusIcon(R.mipmap.menu_fav_focus);
        tabItem.setTabItemText(getString(R.string.Favorites));
        indexList.add(tabItem);

        tabItem = new MyTabItem();
        tabItem.setTabItemNormalIcon(R.mipmap.menu_list_default);
        tabItem.setTabItemFocusIcon(R.mipmap.menu_list_focus);
        tabItem.setTabItemText(getString(R.string.subscribe_list));
        indexList.add(tabItem);

        tabItem = new MyTabItem();
        tabItem.setTabItemNormalIcon(R.mipmap.menu_lock_default);
        tabItem.setTabItemFocusIcon(R.mipmap.menu_lock_default);
        tabItem.setTabItemText(getString(R.string.lock));
        indexList.add(tabItem);

        tabItem = new MyTabItem();
        tabItem.setTabItemText(getString(R.string.info));
        indexList.add(tabItem);

        // These indexes must match indexList: 0 is Favorites, 1 is the subscribe list, 2 the lock,
        // 3 the info.
        mFragments = new ArrayList<>();
        mFragments.add(FavoriteFragment.newInstance());
        mFragments.add(SubscribeFragment.newInstance());
        mFragments.add(new LockFragment());
        mFragments.add(new InfoFragment());
        // Content appears before any tab is focused; selectIndex 0 then stops focus on the first
        // tab from replacing it again.
        FragmentMgr.replace(act, false, R.id.content_id, mFragments.get(0), 0);
        selectIndex = 0;
        mCurrentFragment = (BaseFragment) mFragments.get(0);

        mMenuAdapter = new MenuFragAdapter(mContext,indexList);

        // Switch the content fragment when a menu item gains focus
        mMenuAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    int pos = (int)view.getTag();
                    LogUtil.d(TAG,"mMenuAdapter onFocusChange pos:"+pos+" selectIndex:"+selectIndex);
                    // Example: moving from tab 0 to tab 2 sets mCurrentFragment to the
                    // LockFragment, replaces the content and stores 2. Refocusing tab 2 does
                    // nothing. The same fragment instances are reused, and an out-of-range pos
                    // still updates selectIndex.
                    if (selectIndex != pos) {
                        if(pos >= 0 && pos < mFragments.size()) {
                            mCurrentFragment = (BaseFragment) mFragments.get(pos);
                            FragmentMgr.replace(act, false, R.id.content_id, mFragments.get(pos), 0);
                        }
                        selectIndex = pos;
                    }
                }
                mFocusView = view;
            }
        });

        mMenuAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean isConsume = false;
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    LogUtil.d(TAG,"mMenuAdapter keyCode:"+keyCode+" view:"+view);
                    Handler handler = StartApplication.getApp().getHandler();
                    if(null != handler) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if(null != handler) {
                            handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_ITEM_FOCUS);
                        }
                        return true;
                    }
                    // Whatever the content fragment returns decides whether the tab consumes the
                    // key. For example, right on the lock tab lets LockFragment move focus into
                    // its panel.
                    if (null != mCurrentFragment) {
                        isConsume = mCurrentFragment.onKeyDown(view, keyCode, keyEvent);
                    }
                }
                return isConsume;
            }
        });

    }
    private void initView() {
        LogUtil.d(TAG,"initView");
        mMenuList = (RecyclerView)view.findViewById(R.id.menu_tab);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext,MyLinearLayoutManager.VERTICAL,false);
        mMenuList.setLayoutManager(layoutManager);
        mMenuList.setAdapter(mMenuAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG,"onResume");
    }

    @Override
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        // Left posts the top-menu message and consumes the key. Up and down return false. Right is
        // consumed only from a menu_list_item view, which calls setFocus(0).
        boolean isConsume = true;
        LogUtil.d(TAG,"onKeyDown keyCode:"+keyCode+" view:"+v);
        Handler handler = StartApplication.getApp().getHandler();
        if(null != handler) {
            handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(null != handler) {
                    handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_ITEM_FOCUS);
                }
                return isConsume;

            case KeyEvent.KEYCODE_DPAD_UP:
                if(v != null && v.getId() == R.id.menu_tab_item_bg){
                    int pos = (Integer) v.getTag();

                }
                isConsume = false;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:

                isConsume = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(v.getId() == R.id.menu_list_item){
                    setFocus(0);
                    isConsume = true;
                }else{
                    isConsume = false;
                }
                break;
            default:
                isConsume = false;
                break;
        }
        return isConsume;
    }
    /**
     * pos is used only when no tab has had focus yet. findViewHolderForAdapterPosition returns
     * null for a row that is not laid out, and then no view is focused.
     */
    public void setFocus(int pos){
        if(mFocusView != null){
            mFocusView.requestFocus();
        }else{
            if(mMenuList != null) {
                RecyclerView.ViewHolder holder = mMenuList.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        }
    }
}
