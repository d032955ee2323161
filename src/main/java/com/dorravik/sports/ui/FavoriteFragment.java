/*
 * Shows the favourite channels held in MainActivity.mFavListData as a vertical list with a
 * "position/total" counter, and lets the remote toggle a channel's favourite state. onCreateView
 * inflates the layout once, then initView finds the views and initData hands the activity's list
 * to the adapter, so the fragment's click handler and the adapter work on that one list. Row
 * listeners move the counter on focus, wrap focus between the first and last rows on up and down,
 * and send focus back to the menu on left through the application handler. A click flips the row's
 * state, saves it with VodDao, edits the shared list and redraws it.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.FavChannelAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.MyLinearLayoutManager;

import java.util.ArrayList;

/**
 * 收藏
 */
public class FavoriteFragment extends BaseFragment {

    private static final String TAG = FavoriteFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Host activity whose mFavListData backs the list; set in onCreate and looked up again from
     * StartApplication in initData if it is still null.
     */
    private MainActivity act;
    /**
     * Last row view that gained or lost focus; setFocus passes it to Utils.recyclerViewFocus.
     */
    private View mFocusView = null;
    private TextView mChannelTotal;
    private RecyclerView mChannelList;
    private FavChannelAdapter mFavChnAdapter;
    private ConstraintLayout mFavChannelListRe;

    /**
     * Removes only the first entry whose program code equals programCode; later duplicates stay.
     * Null entries and entries with an empty code are skipped. A null or empty list is left
     * unchanged.
     */
    private void deleteFavByProgrameCode (ArrayList<ChBean> list, String programCode){
        if (list == null || list.size() <= 0){
            return;
        }
        // The loop stops right after remove, so the indexes shifted by the removal are never read.
        for (int j = 0; j < list.size(); j++) {
            if(list.get(j) != null && !TextUtils.isEmpty(list.get(j).getProgram_code())
                    && programCode.equals(list.get(j).getProgram_code())){
                list.remove(j);
                break;
            }
        }
    }

    /**
     * Takes no arguments; the rows come from the host activity when the view is built.
     */
    public static FavoriteFragment newInstance() {
        LogUtil.i(TAG, "FavoriteFragment newInstance ");
        return new FavoriteFragment();
    }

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
        // With no container no view is built, and none of the fields below are set.
        if (container == null) {
            return null;
        }
        mContext = inflater.getContext();
        // view belongs to BaseFragment and survives later onCreateView calls, so the layout is
        // inflated and the listeners wired only once. initView must run before initData, because
        // initData uses mChannelList and mChannelTotal.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fav, container, false);
            initView();
            initData();
        }
        return view;
    }

    private void initData() {
        if (this.act == null) {
            // If neither source yields an activity, no adapter is set and the counter keeps its
            // layout text.
            this.act = StartApplication.getApp().getActivity();
            if (this.act == null) {
                return;
            }
        }
        if (this.act != null) {
            // The adapter gets act.mFavListData, the same list the click handler edits, so
            // notifyDataSetChanged shows each change.
            mFavChnAdapter = new FavChannelAdapter(mContext, this.act.mFavListData);
            mFavChnAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // The tag holds the row's adapter position; focusing the third row (tag 2)
                        // of 8 shows "3/8".
                        int pos = (int) view.getTag();
                        updateTotal(pos + 1);
                    }
                    // Set on focus loss too, so it holds the row that most recently changed focus.
                    mFocusView = view;
                }
            });
            mFavChnAdapter.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Only key-down events count; each one first asks MainActivity to delay hiding
                    // the menu page.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Handler handler = StartApplication.getApp().getHandler();
                        if (handler != null) {
                            handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                        }

                        // Right is consumed, so focus cannot leave the list to the right.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            int pos = (int) view.getTag();
                            // Down on the last row wraps to row 0; focus is parked on the list's
                            // container while the list scrolls back.
                            if (act != null && pos == act.mFavListData.size() - 1) {
                                mFavChannelListRe.requestFocus();
                                mChannelList.scrollToPosition(0);
                                // Right after scrollToPosition row 0 may not be laid out yet, so
                                // this lookup can return null; the branch below retries.
                                RecyclerView.ViewHolder viewHolder = mChannelList.findViewHolderForAdapterPosition(0);
                                if (viewHolder != null) {
                                    viewHolder.itemView.requestFocus();
                                } else {
                                    mChannelList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecyclerView.ViewHolder viewHolder = mChannelList.findViewHolderForAdapterPosition(0);
                                            if (viewHolder != null) {
                                                viewHolder.itemView.requestFocus();
                                            } else {
                                                // The third try is nested inside two 500 ms delays,
                                                // so the tries run at about 0, 500 and 1500 ms; if
                                                // all fail, focus stays on the container.
                                                mChannelList.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mChannelList.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RecyclerView.ViewHolder viewHolder = mChannelList.findViewHolderForAdapterPosition(0);
                                                                if (viewHolder != null) {
                                                                    viewHolder.itemView.requestFocus();
                                                                }
                                                            }
                                                        }, 500);
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }, 500);
                                }
                                return true;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            int pos = (int) view.getTag();
                            // Up on row 0 wraps to the last row; with 10 favourites the list
                            // scrolls to position 9 and focuses it, retrying at about 500 and 1000
                            // ms.
                            if (act != null && pos == 0) {
                                mFavChannelListRe.requestFocus();
                                mChannelList.scrollToPosition(act.mFavListData.size() - 1);
                                RecyclerView.ViewHolder viewHolder = mChannelList.findViewHolderForAdapterPosition(act.mFavListData.size() - 1);
                                if (viewHolder != null) {
                                    viewHolder.itemView.requestFocus();
                                } else {
                                    mChannelList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecyclerView.ViewHolder viewHolder = mChannelList.findViewHolderForAdapterPosition(act.mFavListData.size() - 1);
                                            if (viewHolder != null) {
                                                viewHolder.itemView.requestFocus();
                                            } else {
                                                mChannelList.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RecyclerView.ViewHolder viewHolder = mChannelList.findViewHolderForAdapterPosition(act.mFavListData.size() - 1);
                                                        if (viewHolder != null) {
                                                            viewHolder.itemView.requestFocus();
                                                        }
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }, 500);
                                }
                                return true;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // Left asks MainActivity, through the handler, to focus the menu item
                            // and is consumed.
                            if (handler != null) {
                                handler.sendEmptyMessage(MainActivity.MSG_MENU_ITEM_FOCUS);
                            }
                            return true;
                        }
                    }
                    // Key-up events and unhandled keys fall through to default handling.
                    return false;
                }
            });
            mFavChnAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // Tags outside the list, for example a stale row after a removal, are ignored.
                    if (pos >= 0 && pos < act.mFavListData.size()) {
                        ChBean info = act.mFavListData.get(pos);
                        VodDao vodDao = VodDao.newInstances();
                        // State 1 marks a favourite. The click flips the state and saves the bean
                        // through VodDao. It then either removes the entry by program code or,
                        // when the bean is not listed yet, appends it to the end of the list.
                        if (info.getProgram_state() == 1) {
                            // info is the same object as mFavListData.get(pos), so the new state
                            // is on info before updateChBean saves it.
                            act.mFavListData.get(pos).setProgram_state(0);
                            vodDao.updateChBean(info);
                            // Removal goes by program code, so with repeated codes the first
                            // matching entry goes, which may not be the row at pos.
                            deleteFavByProgrameCode(act.mFavListData, info.getProgram_code());
                        } else {
                            act.mFavListData.get(pos).setProgram_state(1);
                            vodDao.updateChBean(info);
                            if (!act.mFavListData.contains(info)) {
                                act.mFavListData.add(info);
                            }
                        }
                        mFavChnAdapter.notifyDataSetChanged();
                        // Keeps the counter inside the shrunken list: with 5 rows, unfavouriting
                        // row 5 (pos 4) leaves 4 rows and shows "4/4".
                        updateTotal(Math.min(pos + 1, act.mFavListData.size()));
                    }
                }
            });
            mChannelList.setAdapter(mFavChnAdapter);
            // The counter starts at the first row before any row takes focus, or at 0 with no rows.
            updateTotal(Math.min(1, act.mFavListData.size()));
        }
    }

    /**
     * The total is read from the list on every call, so it follows additions and removals.
     */
    private void updateTotal(int numbers) {
        mChannelTotal.setText(numbers + "/" + act.mFavListData.size());
    }

    private void initView() {
        mFavChannelListRe = (ConstraintLayout) view.findViewById(R.id.fav_channel_list_re);
        mChannelTotal = (TextView) view.findViewById(R.id.fav_channel_numbers);
        mChannelList = (RecyclerView) view.findViewById(R.id.fav_channel_list);

        // Vertical, not reversed: position 0 is at the top.
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mChannelList.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown (View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (view.getId() == R.id.menu_tab_item_bg) {
                    setFocus(0);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Passes the last focused row, the list and the target position to Utils.recyclerViewFocus.
     */
    public void setFocus(int pos) {
        Utils.recyclerViewFocus(mFocusView, mChannelList, mChannelList, pos);
    }
}
