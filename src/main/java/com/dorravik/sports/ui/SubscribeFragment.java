/*
 * Shows the stored subscription list in a vertical RecyclerView and lets each row toggle its
 * subscription. loadSubscribe reads every item from VodDao on a new background thread and sorts
 * them by start value. It then posts each list and view change to mHandler, so those changes run
 * on the handler's looper in the order they were posted. The first load starts when the view is
 * first inflated, and another starts for each EventBusType event while the fragment is registered.
 * A row click updates VodDao, sends a MainActivity message through the application handler,
 * removes the row and then moves focus with mReFocus.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.SubscribeListAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.EventBusType;
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeFragment extends BaseFragment {
    private static final String TAG = SubscribeFragment.class.getSimpleName();
    private TextView mSubscribeNums;
    private TextView mSubscribeNodata;
    private Context mContext;
    private ConstraintLayout mSubscribeListRe;
    private RecyclerView mSubscribeList;
    /**
     * The adapter is built with this same list object, so the list must be changed in place and
     * never replaced.
     */
    private List<SubscribeItem> mSubscribeItemList = new ArrayList<SubscribeItem>();
    /**
     * Bound to the looper of the thread that creates the fragment; onDestroy drops everything
     * still queued on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Row to focus after a click removes one; -1 or any value at or past the list size makes
     * mReFocus send focus to the top menu instead.
     */
    private int mCurrentPos = 0;
    private VodDao mDao = VodDao.newInstances();
    /**
     * Stays null until the first non-empty load builds it; later loads only notify it.
     */
    private SubscribeListAdapter mSubscribeAdapter;
    private MainActivity act;

    public static SubscribeFragment newInstance() {
        LogUtil.i(TAG, "SubscribeFragment newInstance ");
        return new SubscribeFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Each call starts its own thread and query, so two quick calls each queue their own refill
     * posts on mHandler.
     */
    private void loadSubscribe() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SubscribeItem> subscribes = mDao.queryAllSubscribe();
                    if (subscribes != null && subscribes.size() > 0) {
                        // Ascending by getStart: starts 30, 10, 20 become 10, 20, 30; equal starts
                        // compare as 0 and keep their query order, because Collections.sort is
                        // stable.
                        Collections.sort(subscribes, new Comparator<SubscribeItem>() {
                            @Override
                            public int compare(SubscribeItem o1, SubscribeItem o2) {
                                if (o1.getStart() > o2.getStart()) {
                                    return 1;
                                } else if (o1.getStart() == o2.getStart()) {
                                    return 0;
                                }
                                return -1;
                            }
                        });
                        // Posted before the adapter setup below, so on the handler thread the list
                        // is already refilled when setAdapter or notifyDataSetChanged runs.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is cleared and refilled in place, on the main thread
                                // that reads it, because the adapter keeps a reference to this
                                // same list object.
                                if (mSubscribeItemList.size() > 0) {
                                    mSubscribeItemList.clear();
                                }
                                mSubscribeItemList.addAll(subscribes);
                                mSubscribeNodata.setVisibility(View.GONE);
                                mSubscribeListRe.setVisibility(View.VISIBLE);
                            }
                        });
                        // Only the first non-empty load creates the adapter and attaches its click
                        // and key listeners.
                        if (mSubscribeAdapter == null) {
                            mSubscribeAdapter = new SubscribeListAdapter(mContext, mSubscribeItemList);
                            mSubscribeAdapter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row view's tag holds its position as an int; a tag
                                    // outside the list's current bounds is ignored.
                                    int pos = (int) v.getTag();
                                    if (pos >= 0 && pos < mSubscribeItemList.size()) {
                                        // An item found in VodDao is deleted, otherwise it is
                                        // inserted; the row label switches to the subscribe or the
                                        // cancel string to match.
                                        if (mDao.querySubscribeById(mSubscribeItemList.get(pos).getEpg_id()) != null) {
                                            mDao.deleteSubscribeItemById(mSubscribeItemList.get(pos).getEpg_id());
                                            TextView tv = (TextView) v.findViewById(R.id.subscribe_cancel);
                                            if (tv != null) {
                                                tv.setText(getResources().getString(R.string.subscribe));
                                            }
                                            // The application handler may be null, and then no
                                            // message is sent; for a delete only the epg id is
                                            // sent.
                                            Handler handler = StartApplication.getApp().getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = MainActivity.MSG_DEL_SUBSCRIBE_ITEM;
                                                msg.obj = mSubscribeItemList.get(pos).getEpg_id();
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            mDao.insertSubscribeItem(mSubscribeItemList.get(pos));
                                            TextView tv = (TextView) v.findViewById(R.id.subscribe_cancel);
                                            if (tv != null) {
                                                tv.setText(getResources().getString(R.string.cancel));
                                            }
                                            Handler handler = StartApplication.getApp().getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = MainActivity.MSG_ADD_SUSCRIBE_ITEM;
                                                // For an insert the whole item is sent, not just its
                                                // id.
                                                msg.obj = mSubscribeItemList.get(pos);
                                                handler.sendMessage(msg);
                                            }
                                        }
                                        // With 5 rows, removing pos 4 (the last) targets row 3,
                                        // and removing pos 2 targets row 2, the row that moves up;
                                        // removing the only row gives -1.
                                        if (pos == mSubscribeItemList.size() - 1) {
                                            mCurrentPos = pos - 1;
                                        } else {
                                            mCurrentPos = pos;
                                        }
                                        // The row leaves the list in both branches, so an item
                                        // that was just inserted also disappears until the next
                                        // load.
                                        mSubscribeItemList.remove(pos);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSubscribeAdapter.notifyItemRemoved(pos);
                                                // The rows below move up: their position tags
                                                // are bound again.
                                                mSubscribeAdapter.notifyItemRangeChanged(pos, mSubscribeItemList.size() - pos);
                                            }
                                        });
                                        // Queued after the notify post, so focus moves only after
                                        // the adapter has been told about the removal.
                                        mHandler.post(mReFocus);
                                    }
                                }
                            });
                            mSubscribeAdapter.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    // Each key press sends MSG_DELAY_HIDE_MENU_PAGE before the key
                                    // itself is handled; key releases always return false.
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        Handler handler = StartApplication.getApp().getHandler();
                                        if (handler != null) {
                                            handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                                        }
                                        switch (keyCode) {
                                            // Returning true consumes the key, so the RecyclerView
                                            // does no sideways focus search; left hands focus to
                                            // the top menu item instead.
                                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                                return true;
                                            }
                                            case KeyEvent.KEYCODE_DPAD_LEFT: {
                                                if (handler != null) {
                                                    handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_ITEM_FOCUS);
                                                }
                                                return true;
                                            }
                                        }
                                    }
                                    return false;
                                }
                            });
                            // Posted after the refill post, so the adapter is attached only once
                            // the list holds the sorted items.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSubscribeList.setAdapter(mSubscribeAdapter);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSubscribeAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } else {
                        // A null or empty result clears the list, shows the no-data view and
                        // hides the list.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSubscribeItemList.clear();
                                mSubscribeNodata.setVisibility(View.VISIBLE);
                                mSubscribeListRe.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Runs on the worker thread, possibly before the posted refill, so the logged
                    // size can still be the earlier contents.
                    LogUtil.d(TAG, "mSubscribeList.size()=" + mSubscribeItemList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a MainActivity host; any other host throws ClassCastException here.
        act = (MainActivity) getActivity();
    }

    /**
     * Delivered on the main thread; every EventBusType event reloads the list, whatever it
     * carries, and the reload is deferred through mHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusType event) {
        LogUtil.d(TAG, "onSubscribeEvent ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadSubscribe();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes each refill, notify and refocus post still queued on mHandler.
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(SubscribeFragment.this)) {
            EventBus.getDefault().unregister(SubscribeFragment.this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built, and mContext and the views stay unset.
        if (container == null) {
            return null;
        }
        mContext = inflater.getContext();
        // view is kept across calls, so the views are looked up and the first load started only
        // once for each fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_subscribe, container, false);
            initView();
            initData();
        }
        return view;
    }

    private void initData() {
        loadSubscribe();
    }

    private void initView() {
        View subscribeBg = view.findViewById(R.id.subscribe_bg);
        Drawable drawable = subscribeBg.getBackground();
        // Alpha runs from 0 to 255, so 200 leaves the background partly see-through.
        drawable.setAlpha(200);

        mSubscribeListRe = view.findViewById(R.id.subscribe_list_re);
        mSubscribeList = view.findViewById(R.id.subscribe_list);
        mSubscribeNodata = view.findViewById(R.id.subscribe_no_data);
        mSubscribeNums = view.findViewById(R.id.subscribe_num);
        MyLinearLayoutManager myLayoutManager = new MyLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mSubscribeList.setLayoutManager(myLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(SubscribeFragment.this)) {
            EventBus.getDefault().register(SubscribeFragment.this);
        }
    }

    private Runnable mReFocus = new Runnable() {
        @Override
        public void run() {
            // An empty list or a position past the end, such as -1 after removing the only row,
            // sends focus back to the top menu.
            if (mCurrentPos < 0 || mCurrentPos >= mSubscribeItemList.size()) {
                Handler handler = StartApplication.getApp().getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_ITEM_FOCUS);
                }
            } else {
                Utils.recyclerViewFocus(null, mSubscribeList, mSubscribeList, mCurrentPos);
            }
        }
    };

    @Override
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        int viewId = v.getId();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Right on the menu tab moves focus to the list's first row when the list has
                // rows; the key is consumed either way.
                if (viewId == R.id.menu_tab_item_bg) {
                    if (mSubscribeItemList != null && mSubscribeItemList.size() > 0) {
                        setFocus(0);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * pos is ignored, so this always focuses row 0.
     */
    public void setFocus(int pos) {
        Utils.recyclerViewFocus(null, mSubscribeList, mSubscribeList, 0);
    }
}
