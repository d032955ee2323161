/*
 * Runs the channel menu of a TV player: a category column, a channel column, an EPG panel with a
 * date list and a programme list, and a password panel that takes the channel column's place for
 * categories whose type is "serial". Category, channel, EPG, subscription and favourite data all
 * live on the hosting MainActivity (act) and are shared by reference with the adapters, so the
 * fragment edits act.mChListData in place and then notifies mChnAdapter. Row focus and key
 * listeners move focus between the columns. Playback, menu auto-hide and the top menu are
 * requested by sending messages to the application's Handler. onCreateView inflates once and
 * initView wires every view, builds the EPG adapters, then calls initCategory(0) and setFocus, so
 * mCategoryAdapter and mChnAdapter exist before resetCategoryList or channelFocus run.
 */
package com.dorravik.sports.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.ChannelAdapter;
import com.dorravik.sports.adapter.ChannelCategoryAdapter;
import com.dorravik.sports.adapter.EpgContentAdapter;
import com.dorravik.sports.adapter.EpgDateAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.bean.EpgPosItem;
import com.dorravik.sports.bean.EventBusType;
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.utils.ConfigSpUtil;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.CenterLayoutManager;
import com.dorravik.sports.view.MyLinearLayoutManager;
import com.dorravik.sports.view.SubscribeSwitchDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Browsing state is kept in two pairs of indices on act. mCurGroupIndex and mCurChannelIndex
 * describe what is playing. tmpCurGroupIndex and mChannelIndex describe what the user is browsing
 * in the menu. resetCategoryList copies the first pair into the second.
 */
public class ChannelFragment extends BaseFragment {

    private static final String TAG = ChannelFragment.class.getSimpleName();

    /**
     * Left category column. It is toggled by ShowCategoryLayout and HideCategoryLayout, and
     * mChannelListArrow is always given the opposite visibility.
     */
    private LinearLayout mCategoryLayout;

    /**
     * Container of the channel arrow. It is hidden while the EPG panel is open and shown again by
     * HideEpgLayout and channelFocus.
     */
    private ConstraintLayout mChannelArrowRe;
    private ConstraintLayout mEpgLayout;

    private ImageView mChannelListArrow;

    /**
     * Last channel row seen by the channel focus listener, on both focus gain and loss. Left and
     * right keys from the EPG columns and from categories use it to return to the same row.
     * categoryFocus sets it to null so the next move into the column lands on row mChannelIndex
     * instead.
     */
    private View mChannelItemFocusView;
    /**
     * Last category row that reported any focus change. HidePasswordDialog and the menu_list_item
     * right key pass it to Utils.recyclerViewFocus.
     */
    private View mCategoryItemFocusView;

    /**
     * Stays null until initView runs. setFocus polls this field to learn whether the view has been
     * built.
     */
    RecyclerView mChannelRecycler;
    private RecyclerView mCategoryRecycler;
    private TextView mChnCategoryName;
    private TextView mChnNumbers;

    private ConstraintLayout mDateListRe;
    private RecyclerView mEpgDateList;
    private TextView mEpgDurationText;
    private TextView mEpgChannelNameText;
    private TextView mEpgDescText;
    private RecyclerView mEpgContentList;
    private TextView mEpgNoDataText;
    /**
     * Last programme row that had a focus change. It is cleared whenever the programme list is
     * rebuilt or a channel is clicked, so a stale row is never refocused after its data has
     * changed.
     */
    private View mEpgFocusView = null;
    /**
     * Last date row that lost focus. On gain the date listener clears it again, so the left key
     * from a programme may fall back to the adapter's selected view.
     */
    private View mEpgDateFocusView;
    private TextView mEpgMonthText;
    /**
     * Backing list of mEpgDateAdapter, passed by reference at construction. It holds the date keys
     * of the current channel's EPG map, sorted as strings. The keys are parsed with mSdf
     * ("yyyy-MM-dd"), and with that fixed-width pattern string order is also chronological.
     */
    private List<String> mDateList = new ArrayList<String>();
    /**
     * Backing list of mEpgContentAdapter. Every EpgPosItem.pos tag indexes into it, so it must
     * only change together with a notifyDataSetChanged on that adapter.
     */
    private List<LiveEpg> mContentList = new ArrayList<>();
    /**
     * Persists subscriptions, looked up, inserted and deleted by epg_id, and channel favourite
     * state (updateChBean).
     */
    private VodDao mVodDao = VodDao.newInstances();
    private ConstraintLayout mChannelRe;
    private ChannelAdapter mChnAdapter;
    private ChannelCategoryAdapter mCategoryAdapter;
    private ConstraintLayout mPasswordLayout;
    private EditText mPasswordInput;
    /**
     * Set from the inflater in onCreateView. Used for adapters, layout managers, toasts and
     * dialogs.
     */
    private Context mContext;
    private TextView mSubmitButton;
    /**
     * Hosting activity. It is set in onCreate and fetched again from StartApplication in
     * initCategory and setFocus when null. Most other methods dereference it without a check, so
     * they rely on one of those having run.
     */
    private MainActivity act;

    /**
     * Marks the channel with this id in the channel adapter. This does nothing until initCategory
     * has built mChnAdapter.
     */
    public void SetChannelId(String ch_id) {
        if (mChnAdapter != null) {
            mChnAdapter.setChannelId(ch_id);
        }
    }

    /**
     * Factory that stores the int under the "last" argument key before the fragment is attached.
     */
    public static ChannelFragment newInstance(int last) {
        Log.i(TAG, "ChannelFragment newInstance ");
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt("last", last);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the channel column to category pos as the user browses, without touching what is
     * playing. Refocusing the category already shown returns at once, so the list and the
     * remembered channel index survive repeated focus events.
     */
    private void categoryFocus(int pos) {
        if (act == null) {
            return;
        }
        if(pos == act.tmpCurGroupIndex){
            return;
        }
        // A "serial" category shows the password panel in place of the channel list. Any other
        // category hides the panel without moving focus.
        if (act.mCategorylist.get(pos).getType() != null && act.mCategorylist.get(pos).getType().equals("serial")) {
            ShowPasswordDialog();
        } else {
            HidePasswordDialog(false);
        }
        // Starting at index 0 with no remembered row makes the next right key land on the first
        // channel of the new category.
        act.mChannelIndex = 0;
        mChannelItemFocusView = null;
        act.tmpCurGroupIndex = pos;

        LogUtil.d(TAG, "mCategoryItemOnFocusListener pos=" + pos + " id:" + act.mCategorylist.get(pos).getId());
        if (pos >= 0 && pos < act.mCategorylist.size()) {
            // act.mChListData is the list mChnAdapter was built on, so it is cleared and refilled
            // in place and then notified. Handing over a new list would leave the adapter drawing
            // the old one.
            act.mChListData.clear();
            mChnCategoryName.setText(act.mCategorylist.get(pos).getName());
            // Channels come from act.mAllCatagoryList keyed by category id. A missing entry leaves
            // the list empty and the count shows "0". A category holding 12 channels shows "12".
            List<ChBean> list = act.mAllCatagoryList.get(act.mCategorylist.get(pos).getId());
            if (list != null) {
                act.mChListData.addAll(list);
            }
            mChnAdapter.notifyDataSetChanged();
            mChnNumbers.setText(Integer.toString(act.mChListData.size()));
        }
    }

    /**
     * Replaces the programme title shown on the row whose channel id is ch_id. epg is dereferenced
     * whenever the adapter exists, so callers must pass a non-null one.
     */
    public void freshChannelEpg(String ch_id, LiveEpg epg) {
        if (mChnAdapter != null) {
            mChnAdapter.updateItem(ch_id, epg.getEpg_title());
        }
    }

    /**
     * Redraws the channel rows and the header from act. The header uses mCurGroupIndex, the
     * playing group, not the browsed tmpCurGroupIndex.
     */
    public void freshChannelList() {
        if(act == null){
            return;
        }
        if (mChnAdapter != null) {
            mChnAdapter.notifyDataSetChanged();
        }
        LogUtil.d(TAG,"freshChannelList act.mCurGroupIndex:"+act.mCurGroupIndex+" act.mCurChannelIndex:"+act.mCurChannelIndex);
        if(act.mCurGroupIndex < act.mCategorylist.size()) {
            mChnCategoryName.setText(act.mCategorylist.get(act.mCurGroupIndex).getName());
            mChnNumbers.setText(Integer.toString(act.mChListData.size()));
        }
    }

    /**
     * Builds the category and channel adapters over act's lists and installs their listeners. pos
     * only sets the initially selected category row. Both adapters hold act's lists by reference,
     * so later edits to those lists only need a notify.
     */
    public void initCategory(int pos) {
        if(act == null){
            act = (MainActivity) StartApplication.getApp().getActivity();
            if(act == null) {
                return;
            }
        }
        mCategoryAdapter = new ChannelCategoryAdapter(mContext, act.mCategorylist, act.languageiszh);
        mCategoryAdapter.setOnFocusListener(mCategoryItemOnFocusListener);
        // Key handling on category rows. Every key-down sends MSG_DELAY_HIDE_MENU_PAGE to the
        // application handler before the switch runs.
        mCategoryAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Left is consumed because the category column is the leftmost one.
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Right goes into the channel list only when the password panel is
                            // hidden and the category has channels, and then the category column
                            // collapses. With the panel shown, right focuses the password input.
                            // Right is consumed either way, so focus never escapes the column on
                            // its own.
                            if (mPasswordLayout.getVisibility() == View.GONE) {
                                if (act.mChListData.size() > 0) {
                                    Utils.recyclerViewFocus(mChannelItemFocusView, mChannelRe, mChannelRecycler, act.mChannelIndex);
                                    HideCategoryLayout();
                                }
                            } else {
                                mPasswordInput.requestFocus();
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        mCategoryAdapter.setSelect(pos);
        mCategoryRecycler.setAdapter(mCategoryAdapter);

        // With no categories, mChnAdapter is not created and stays null.
        if (act.mCategorylist.size() > 0) {
            String ch_id = "";
            // Channel id of the playing channel, used so the adapter can mark it. It stays empty
            // when mCurChannelIndex is not below the list size.
            if (act.mChListData.size() > act.mCurChannelIndex) {
                ch_id = act.mChListData.get(act.mCurChannelIndex).getChannel_id();
            }
            mChnAdapter = new ChannelAdapter(mContext, mChannelRecycler, act.mChListData, act.mAllChannelEpgList, ch_id, act.languageiszh);
            mChnAdapter.setOnFocusListener(mChannelItemOnFocusListener);
            mChnAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a channel forgets the remembered programme row. It then sends
                    // MSG_START_PLAY_CHANNEL_BY_INDEX with arg1 set to the row's tag, which is its
                    // index in act.mChListData.
                    mEpgFocusView = null;
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null) {
                        int pos = (int) v.getTag();
                        Message msg = handler.obtainMessage();
                        msg.what = MainActivity.MSG_START_PLAY_CHANNEL_BY_INDEX;
                        msg.arg1 = pos;
                        handler.sendMessage(msg);
                    }
                }
            });

            // Key handling on channel rows. Every key-down sends MSG_DELAY_HIDE_MENU_PAGE first,
            // so navigating keeps the menu open.
            mChnAdapter.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        Handler handler = StartApplication.getApp().getHandler();
                        if(handler != null) {
                            handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                        }

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // Left closes an open EPG panel first. Otherwise it reopens the
                                // category column if hidden and focuses row tmpCurGroupIndex. Each
                                // of these paths consumes the key.
                                if(mEpgLayout.getVisibility() == View.VISIBLE){
                                    HideEpgLayout();
                                    return true;
                                } else if (mCategoryLayout.getVisibility() == View.GONE) {
                                    ShowCategoryLayout();
                                    Utils.recyclerViewFocus(null, mChannelRe, mCategoryRecycler, act.tmpCurGroupIndex);
                                    return true;
                                } else if (mCategoryRecycler.getVisibility() == View.VISIBLE) {
                                    Utils.recyclerViewFocus(null, mChannelRe, mCategoryRecycler, act.tmpCurGroupIndex);
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // Right with the EPG panel closed opens it for this row's channel.
                                // ShowEpgLayout returns false when there are no programmes, and
                                // then focus stays on the channel row.
                                if (mEpgLayout.getVisibility() == View.GONE) {
                                    int pos = (int) v.getTag();
                                    if (act != null && pos < act.mChListData.size()) {
                                        ChBean ch = act.mChListData.get(pos);
                                        boolean ret = ShowEpgLayout(ch);
                                        if(ret) {
                                            int p = mEpgContentAdapter.getCurrentPosition();
                                            Utils.recyclerViewFocus(mEpgFocusView, mChannelRe, mEpgContentList, p);
                                        }
                                        return true;
                                    }
                                }
                                // Right with the panel already open moves focus to the adapter's
                                // current programme, if any rows exist.
                                if (mEpgLayout.getVisibility() == View.VISIBLE) {
                                    if (mEpgContentAdapter.getItemCount() > 0) {
                                        int p = mEpgContentAdapter.getCurrentPosition();
                                        Utils.recyclerViewFocus(mEpgFocusView, mChannelRe, mEpgContentList, p);
                                    }
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_UP:
                                int pos = (int) v.getTag();
                                // Up on the first row wraps to the last and down on the last row
                                // wraps to the first. With 20 channels, down on tag 19 focuses row
                                // 0. Both return false so the event still reaches other handlers.
                                if (pos == 0 && act.mChListData.size() > 0) {
                                    Utils.recyclerViewFocus(null, mChannelRe, mChannelRecycler, act.mChListData.size() - 1);
                                    return false;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                pos = (int) v.getTag();
                                if (pos == act.mChListData.size() - 1) {
                                    Utils.recyclerViewFocus(null, mChannelRe, mChannelRecycler, 0);
                                    return false;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
            mChannelRecycler.setAdapter(mChnAdapter);
            // The header is refreshed only when mCurGroupIndex is below the category count. The
            // name additionally needs a non-negative index.
            if(act.mCurGroupIndex < act.mCategorylist.size()) {
                if(act.mCurGroupIndex >= 0) {
                    mChnCategoryName.setText(act.mCategorylist.get(act.mCurGroupIndex).getName());
                }
                mChnNumbers.setText(Integer.toString(act.mChListData.size()));
            }
        }
    }

    /**
     * Rebuilds the EPG panel from one channel's map of date key to programmes. A null map shows
     * the no-data text and hides both lists. isShift is passed to the content adapter before rows
     * are added.
     */
    private void resetEpgList(Map<String, List<LiveEpg>> maps, boolean isShift) {
        mDateList.clear();
        mContentList.clear();
        // Both focus memories point at rows that are about to be rebound, so they are dropped.
        mEpgFocusView = null;
        mEpgDateFocusView = null;
        if (maps != null) {
            Date now = new Date();
            // The month label always starts at today's month. The date focus listener later
            // changes it to the focused date's month.
            mEpgMonthText.setText(mSdf1.format(now));
            // Selection returns to today before the date list is refilled, so reopening the panel
            // starts on today's programmes.
            mEpgDateAdapter.resetToday();
            for (String s : maps.keySet()) {
                mDateList.add(s);
            }
            Collections.sort(mDateList);

            mEpgContentAdapter.setShift(isShift);
            mContentList.clear();

            // If the map has no entry for the selected date, the first entry the map's iterator
            // yields is used instead, and that date becomes the selection.
            List<LiveEpg> dayEpgs = maps.get(mEpgDateAdapter.getSelectDate());
            if (dayEpgs == null) {
                Iterator<Map.Entry<String, List<LiveEpg>>> it = maps.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, List<LiveEpg>> entry = it.next();
                    dayEpgs = entry.getValue();
                    mEpgDateAdapter.setSelectDate(entry.getKey());
                }
            }
            if (dayEpgs != null) {
                // Duplicates are removed through Utils.removeDuplicateEpg before sorting. The date
                // focus listener does not apply this step.
                dayEpgs = Utils.removeDuplicateEpg(dayEpgs);
                mEpgNoDataText.setVisibility(View.GONE);
                mEpgContentList.setVisibility(View.VISIBLE);

                // Sorts by start time ascending with explicit comparisons instead of subtracting
                // longs. Collections.sort is stable, so programmes with equal start times keep
                // their relative order.
                Collections.sort(dayEpgs, new Comparator<LiveEpg>() {
                    @Override
                    public int compare(LiveEpg o1, LiveEpg o2) {
                        if(o1.getStartTime() > o2.getStartTime()){
                            return 1;
                        }else if(o1.getStartTime() == o2.getStartTime()){
                            return 0;
                        }else {
                            return -1;
                        }
                    }
                });
                mContentList.addAll(dayEpgs);
                mDateListRe.setVisibility(View.VISIBLE);
            } else {
                mDateListRe.setVisibility(View.GONE);
                mEpgNoDataText.setVisibility(View.VISIBLE);
                mEpgContentList.setVisibility(View.GONE);
            }
        } else {
            mDateListRe.setVisibility(View.GONE);
            mEpgNoDataText.setVisibility(View.VISIBLE);
            mEpgContentList.setVisibility(View.GONE);
        }
        // Calling notifyDataSetChanged while the RecyclerView is computing a layout throws
        // IllegalStateException, so the refresh is posted to run after the layout pass. The date
        // position is captured now, but the programme position is read when the posted task runs.
        if (mEpgContentList.isComputingLayout()) {
            final int datePos = mEpgDateAdapter.getSelectPosition();
            mEpgContentList.post(new Runnable() {
                @Override
                public void run() {
                    mEpgDateAdapter.notifyDataSetChanged();
                    mEpgContentAdapter.notifyDataSetChanged();
                    Utils.recyclerViewScroll(mEpgDateList, datePos);
                    Utils.recyclerViewScroll(mEpgContentList, mEpgContentAdapter.getCurrentPosition());
                }
            });
        } else {
            // Both adapters are notified before scrolling, so scroll positions refer to the
            // rebuilt lists.
            mEpgDateAdapter.notifyDataSetChanged();
            mEpgContentAdapter.notifyDataSetChanged();
            Utils.recyclerViewScroll(mEpgDateList, mEpgDateAdapter.getSelectPosition());
            Utils.recyclerViewScroll(mEpgContentList, mEpgContentAdapter.getCurrentPosition());
        }
    }

    /**
     * Classifies a programme against the current time in epoch milliseconds: 0 while airing, 1 if
     * upcoming, -1 if finished. Exact boundaries fall to 1. With start 1000, end 2000 and now
     * 1000, neither strict test passes, nor does now > 2000, so the result is 1. The click handler
     * subscribes on a positive result, plays on a negative one and does nothing on 0.
     */
    private int isCurrentEpg(LiveEpg epg) {
        long nowTime = new Date().getTime();
        if (nowTime > epg.getStartTime() && nowTime < epg.getEndTime()) {
            return 0;
        } else if (nowTime < epg.getStartTime()) {
            return 1;
        } else if (nowTime > epg.getEndTime()) {
            return -1;
        }
        return 1;
    }

    /**
     * Hides the channel list and clears the input, but does not move focus. The right key on a
     * category row moves focus into the input.
     */
    private void ShowPasswordDialog() {
        mChannelRe.setVisibility(View.GONE);

        mPasswordLayout.setVisibility(View.VISIBLE);

        mPasswordInput.setText("");
    }

    /**
     * Does nothing unless the panel is shown. The channel list is restored first.
     */
    private void HidePasswordDialog(boolean focus) {
        if (mPasswordLayout.getVisibility() == View.VISIBLE) {

            if (mChannelRe.getVisibility() == View.GONE) {
                mChannelRe.setVisibility(View.VISIBLE);
            }
            // With channels present, focus goes to the first channel row only when focus is true,
            // which is what a correct password passes. With no channels, focus returns to category
            // row tmpCurGroupIndex whatever the flag.
            if (act.mChListData.size() > 0) {
                if(focus) {
                    mChannelRe.requestFocus();
                }
                if(focus) {
                    Utils.recyclerViewFocus(null, mChannelRe, mChannelRecycler, 0);
                }
            } else {
                Utils.recyclerViewFocus(mCategoryItemFocusView, mChannelRe, mCategoryRecycler, act.tmpCurGroupIndex);
            }
            mPasswordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the detail texts from the first programme in mContentList, not from the adapter's
     * current position. Used after the focused channel changes while the EPG panel is open.
     */
    private void updateChannelEpg() {
        if (mContentList != null && mContentList.size() > 0) {
            LiveEpg epg = mContentList.get(0);
            mEpgDurationText.setText(epg.getStart_time() + "-" + epg.getEnd_time());
            mEpgChannelNameText.setText(epg.getChannel_title());
            mEpgDescText.setText(epg.getEpg_description());
        } else {
            mEpgDurationText.setText("");
            mEpgChannelNameText.setText("");
            mEpgDescText.setText("");

            mEpgNoDataText.setVisibility(View.VISIBLE);
            mEpgContentList.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the EPG panel for ch and loads its programmes, passing live_tvod == 1 as the shift
     * flag. Returns true only when there are programmes to focus, so callers move focus into the
     * panel only then.
     */
    private boolean ShowEpgLayout(ChBean ch) {

        if(mEpgLayout.getVisibility() == View.GONE) {
            mChannelArrowRe.setVisibility(View.GONE);
            mEpgLayout.setVisibility(View.VISIBLE);
        }

        Map<String, List<LiveEpg>> maps = act.mAllChannelEpgList.get(ch.getChannel_id());

        resetEpgList(maps, ch.getLive_tvod() == 1);
        if (mContentList.size() > 0) {
            mEpgNoDataText.setVisibility(View.GONE);
            mDateListRe.setVisibility(View.VISIBLE);
            mEpgContentList.setVisibility(View.VISIBLE);
            // The details show the adapter's current programme, so getCurrentPosition must fall
            // inside the list just rebuilt.
            int pos = mEpgContentAdapter.getCurrentPosition();
            LiveEpg epg = mContentList.get(pos);
            mEpgDurationText.setText(epg.getStart_time() + "-" + epg.getEnd_time());
            mEpgChannelNameText.setText(epg.getChannel_title());
            mEpgDescText.setText(epg.getEpg_description());
            return true;
        } else {
            mDateListRe.setVisibility(View.GONE);
            mEpgNoDataText.setVisibility(View.VISIBLE);
            mEpgContentList.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * The view is recorded on both gain and loss. On gain the category switches at once, so moving
     * through categories changes the channel list without a click.
     */
    private View.OnFocusChangeListener mCategoryItemOnFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mCategoryItemFocusView = v;
            if (hasFocus) {
                int pos = (int) v.getTag();
                categoryFocus(pos);
            }
        }
    };

    /**
     * Same effect as focusing a category row: the channel column switches to the clicked category.
     */
    private View.OnClickListener mCategoryItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            categoryFocus(pos);
        }
    };

    /**
     * Focus landing on the channel already browsed only shows the activity's info bar, and returns
     * before the view is recorded below.
     */
    private View.OnFocusChangeListener mChannelItemOnFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int pos = (int) v.getTag();
                if (pos == act.mChannelIndex) {
                    act.ShowInfoBar();
                    return;
                } else {
                    // A new channel becomes the browsed index. If the EPG panel is open it is
                    // reloaded for that channel, and the details show its first programme.
                    act.mChannelIndex = pos;
                    if (mEpgLayout.getVisibility() == View.VISIBLE) {
                        if(pos >= 0 && pos < act.mChListData.size()) {
                            Map<String, List<LiveEpg>> maps = act.mAllChannelEpgList.get(act.mChListData.get(pos).getChannel_id());
                            resetEpgList(maps, act.mChListData.get(pos).getLive_tvod() == 1);
                            updateChannelEpg();
                        }
                    }
                }
            }
            // Reached on focus loss and on a change of channel, so this keeps the last row that
            // either lost focus or newly gained it.
            mChannelItemFocusView = v;
        }
    };

    /**
     * mSdf parses date tags and formats today for the content adapter. mSdf1 formats only the
     * abbreviated month name in the default locale, for the month label.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mSdf1 = new SimpleDateFormat("MMM");
    EpgDateAdapter mEpgDateAdapter;
    EpgContentAdapter mEpgContentAdapter;

    /**
     * Opens the menu on the playing channel. It hides the password panel, resets the browsing
     * state to the playing group, closes the EPG panel and focuses channel row pos. An empty group
     * focuses the category column instead. act.mCurGroupIndex must be a valid category index,
     * because it is read without a range check.
     */
    final void channelFocus(int pos){
        LogUtil.d(TAG, "channelFocus pos:" + pos+ " act.mCurGroupIndex:"+act.mCurGroupIndex+" cate size:"+act.mAllCatagoryList.size());
        if (mPasswordLayout.getVisibility() == View.VISIBLE) {
            mPasswordLayout.setVisibility(View.GONE);
            if (mChannelRe.getVisibility() == View.GONE) {
                mChannelRe.setVisibility(View.VISIBLE);
            }
        }
        // Discards any browsing done in other categories so the column shows the playing group
        // again.
        resetCategoryList(act.mCurGroupIndex);
        mChannelArrowRe.setVisibility(View.VISIBLE);
        mChannelListArrow.setVisibility(View.VISIBLE);

        // HideEpgLayout moves focus to the remembered channel row. The recyclerViewFocus call
        // below then overrides it with row pos.
        HideEpgLayout();
        mEpgLayout.setVisibility(View.GONE);
        mChnCategoryName.setText(act.mCategorylist.get(act.mCurGroupIndex).getName());
        mChnNumbers.setText(Integer.toString(act.mChListData.size()));

        if (act.mChListData.size() > 0) {
            HideCategoryLayout();
            Utils.recyclerViewFocus(null, mChannelRe, mChannelRecycler, pos);
        } else {
            ShowCategoryLayout();
            Utils.recyclerViewFocus(null, mCategoryRecycler, mCategoryRecycler, act.tmpCurGroupIndex);
        }
    }

    /**
     * Public entry point that shows the menu focused on channel pos. pos is final so the retry
     * runnables can capture it.
     */
    public void setFocus(final int pos) {
        LogUtil.d(TAG, "setFocus pos:" + pos);

        if(act == null){
            act = (MainActivity) StartApplication.getApp().getActivity();
            if(act == null) {
                return;
            }
        }

        // With no channels the category column is shown and row tmpCurGroupIndex focused, and the
        // channel list is left alone.
        if (act.mChListData.size() == 0) {
            ShowCategoryLayout();
            Utils.recyclerViewFocus(null, mCategoryRecycler, mCategoryRecycler, act.tmpCurGroupIndex);
            return;
        }

        // the channel list view may not exist yet; retry a few times
        if(mChannelRecycler == null){
            Handler handler = StartApplication.getApp().getHandler();
            if(handler != null){
                // At most four checks are made, each 150 ms after the previous one, the last about
                // 600 ms after the call. If the list is still null then, nothing happens. Every
                // step also needs the application handler to be non-null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mChannelRecycler != null) {
                            channelFocus(pos);
                        }else {
                            Handler handler = StartApplication.getApp().getHandler();
                            if(handler != null){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mChannelRecycler != null) {
                                            channelFocus(pos);
                                        }else {
                                            Handler handler = StartApplication.getApp().getHandler();
                                            if(handler != null){
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mChannelRecycler != null) {
                                                            channelFocus(pos);
                                                        }else {
                                                            Handler handler = StartApplication.getApp().getHandler();
                                                            if(handler != null){
                                                                handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (mChannelRecycler != null) {
                                                                            channelFocus(pos);
                                                                        }
                                                                    }
                                                                }, 150);
                                                            }
                                                        }
                                                    }
                                                }, 150);
                                            }
                                        }
                                    }
                                }, 150);
                            }
                        }
                    }
                }, 150);
            }
            return;
        }

        if (mChannelRecycler != null) {
            LogUtil.d(TAG,"setFocus pos:"+pos);
            channelFocus(pos);
        }
    }

    /**
     * Copies the playing indices into the browsing ones, selects the playing category and reloads
     * act.mChListData from act.mAllCatagoryList. It dereferences mCategoryAdapter, mChnAdapter and
     * act directly, so initCategory must already have run.
     */
    public void resetCategoryList(int pos) {
        act.tmpCurGroupIndex = act.mCurGroupIndex;
        act.mChannelIndex = act.mCurChannelIndex;

        LogUtil.d(TAG,"resetCategoryList mCurGroupIndex:"+act.mCurGroupIndex);
        mCategoryAdapter.setSelect(act.mCurGroupIndex);
        mCategoryAdapter.notifyDataSetChanged();
        act.mChListData.clear();
        List<ChBean> list = act.mAllCatagoryList.get(act.mCategorylist.get(act.mCurGroupIndex).getId());
        if (list != null) {
            act.mChListData.addAll(list);
        }
        mChnAdapter.notifyDataSetChanged();

        // Bounds the header update by the category count. The list reload above has already read
        // the same index.
        if(act != null && act.mCurGroupIndex < act.mCategorylist.size()) {
            mChnCategoryName.setText(act.mCategorylist.get(act.mCurGroupIndex).getName());
            mChnNumbers.setText(Integer.toString(act.mChListData.size()));
        }
    }

    /**
     * Marks the fragment prepared the first time it is neither prepared nor visible. Nothing else
     * is loaded here.
     */
    @Override
    protected void lazyLoad() {
        LogUtil.d(TAG, "lazyLoad isPrepared:" + isPrepared + " isVisible:" + isVisible);
        if (!isPrepared && !isVisible) {
            isPrepared = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        act = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container no view is created.
        if (container == null) {
            return null;
        }
        mContext = inflater.getContext();
        // The inflated view is kept in the view field, so recreating the view reuses it and
        // initView and initData run only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_channel, container, false);
            initView();
            initData();
        }
        return view;
    }

    private void initData() {
    }

    /**
     * Finds every view, installs the password, date and programme listeners and the layout
     * managers, and creates both EPG adapters. Then initCategory(0) builds the channel adapters
     * and setFocus opens the menu on the playing channel. The last two steps read act, which
     * onCreate must have set.
     */
    private void initView() {
        LogUtil.d(TAG, "initView");

        mCategoryLayout = view.findViewById(R.id.channel_category_re);
        // An alpha of 204 + 25 = 229 out of 255 leaves the category background about 90% opaque.
        // The layout must give the view a background, or getBackground() returns null.
        mCategoryLayout.getBackground().setAlpha(204 + 25);

        mChannelRe = view.findViewById(R.id.channel_list_re);
        mChannelRe.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus){
            }
        });
        mChannelListArrow = view.findViewById(R.id.channel_list_arrow);

        mCategoryRecycler = view.findViewById(R.id.channel_category_list);
        mChannelRecycler = view.findViewById(R.id.channel_list);
        mChnCategoryName = view.findViewById(R.id.channel_category_name);
        mChnNumbers = view.findViewById(R.id.channel_numbers);

        mChannelArrowRe = view.findViewById(R.id.channel_arrow_re);

        mEpgLayout = view.findViewById(R.id.channel_epg_re);
        mEpgMonthText = view.findViewById(R.id.epg_date_item_month);
        mDateListRe = view.findViewById(R.id.epg_date_list_re);
        mEpgDateList = view.findViewById(R.id.epg_date_list);
        mEpgDurationText = view.findViewById(R.id.epg_desc_epg_time);
        mEpgChannelNameText = view.findViewById(R.id.epg_desc_epg_channel_name);
        mEpgDescText = view.findViewById(R.id.epg_desc_epg_desc);
        mEpgContentList = view.findViewById(R.id.epg_epg_list);
        mEpgNoDataText = view.findViewById(R.id.epg_epg_no_data);
        // The channel container consumes every key sent to it, so a key arriving while the
        // container itself holds focus goes no further.
        mChannelRe.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });
        mPasswordLayout = view.findViewById(R.id.channel_password_re);
        mPasswordInput = view.findViewById(R.id.channel_password_lock_password_input);
        mSubmitButton = view.findViewById(R.id.channel_password_lock_submit);
        // An empty entry only shows a hint. A match hides the panel and moves focus into the
        // channel list. A mismatch shows the failure text and clears the input.
        // ConfigSpUtil.getParaStr must return a non-null string, because isEmpty is called on it.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pw = mPasswordInput.getText().toString();
                if (pw.isEmpty()) {
                    Toast.makeText(mContext, getResources().getString(R.string.input_passwd_tip), Toast.LENGTH_LONG).show();
                } else {
                    LogUtil.d(TAG, "mPassword check");
                    // The lock screen's password once one is stored there, else the built-in one.
                    String lockPassword = ConfigSpUtil.getParaStr("PASSWORD");
                    if ((lockPassword.isEmpty() ? "0808" : lockPassword).equals(pw)) {
                        HidePasswordDialog(true);
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.password_result_fail), Toast.LENGTH_LONG).show();
                        mPasswordInput.setText("");
                    }
                }
            }
        });

        // Every key event in the input, of any action, sends MSG_DELAY_HIDE_MENU_PAGE so typing
        // keeps the menu open. Returning false lets the EditText still handle the key.
        mPasswordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Handler handler = StartApplication.getApp().getHandler();
                if(handler != null) {
                    handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                }
                return false;
            }
        });
        // IME actions also send MSG_DELAY_HIDE_MENU_PAGE. Returning false leaves the default
        // editor action handling in place.
        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.d(TAG,"onEditorAction actionId:"+actionId+" event:"+event);
                Handler handler = StartApplication.getApp().getHandler();
                if(handler != null) {
                    handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                }
                return false;
            }
        });

        // Each RecyclerView gets its own LayoutManager instance, because one instance cannot be
        // attached to two RecyclerViews at once.
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mCategoryRecycler.setLayoutManager(layoutManager);
        MyLinearLayoutManager layoutManagerChannel = new MyLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mChannelRecycler.setLayoutManager(layoutManagerChannel);

        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mEpgDateList.setLayoutManager(centerLayoutManager);

        // The date adapter draws mDateList directly, so resetEpgList and this listener fill that
        // same list.
        mEpgDateAdapter = new EpgDateAdapter(getActivity(), mDateList);
        mEpgDateAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The view is recorded on every change but cleared again on gain below, so it
                // keeps the date row that last lost focus.
                mEpgDateFocusView = v;
                if (hasFocus) {
                    String date = (String) v.getTag();
                    LogUtil.d(TAG, "select date:" + date + " getSelectDate:" + mEpgDateAdapter.getSelectDate());
                    Date newDate = null;
                    try {
                        // Date tags are parsed with mSdf to update the month label. On a
                        // ParseException only the stack trace is printed.
                        newDate = mSdf.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mEpgMonthText.setText(mSdf1.format(newDate));
                    mEpgFocusView = null;
                    mEpgDateFocusView = null;
                    // The programme list is rebuilt only when the focused date differs from the
                    // selected one, so refocusing the same date keeps the list and its scroll
                    // position.
                    if (date != null && !date.isEmpty() && mEpgDateAdapter.getSelectDate() != null && !mEpgDateAdapter.getSelectDate().equals(date)) {
                        mContentList.clear();
                        // Programmes come from the browsed channel, act.mChListData at
                        // act.mChannelIndex.
                        ChBean ch = act.mChListData.get(act.mChannelIndex);
                        Map<String, List<LiveEpg>> maps = act.mAllChannelEpgList.get(ch.getChannel_id());

                        if (maps != null) {
                            List<LiveEpg> list = maps.get(date);
                            if (list != null) {

                                // Collections.sort reorders the list held in the channel's map in
                                // place, using the same ascending start-time order as
                                // resetEpgList.
                                Collections.sort(list,new Comparator<LiveEpg>() {
                                    @Override
                                    public int compare(LiveEpg o1, LiveEpg o2) {
                                        if(o1.getStartTime() > o2.getStartTime()){
                                            return 1;
                                        }else if(o1.getStartTime() == o2.getStartTime()){
                                            return 0;
                                        }else {
                                            return -1;
                                        }
                                    }
                                });

                                mContentList.addAll(list);
                            }
                        }

                        if (mContentList.size() > 0) {
                            if (mEpgContentList.getVisibility() == View.GONE) {
                                mEpgContentList.setVisibility(View.VISIBLE);
                            }
                            if (mEpgNoDataText.getVisibility() == View.VISIBLE) {
                                mEpgNoDataText.setVisibility(View.GONE);
                            }
                            // The adapter is told the new date before the refresh, and then
                            // scrolls to its current position for that date.
                            mEpgContentAdapter.setDate(date);
                            mEpgContentAdapter.notifyDataSetChanged();
                            mEpgContentList.scrollToPosition(mEpgContentAdapter.getCurrentPosition());
                        } else {
                            mEpgNoDataText.setVisibility(View.VISIBLE);
                            mEpgContentList.setVisibility(View.GONE);
                        }
                    }

                    // Runs on every focus gain, so the selection follows focus even when the list
                    // was not rebuilt.
                    mEpgDateAdapter.setSelectDate(date);
                }
            }
        });
        mEpgDateAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Left returns to the remembered channel row. Up on the first date and down on the last
        // are consumed so focus cannot leave the date column vertically. mDateList is non-empty
        // whenever a date row exists.
        mEpgDateAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (mChannelItemFocusView != null) {
                                mChannelItemFocusView.requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            String date = (String) v.getTag();
                            if (date.equals(mDateList.get(0))) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            date = (String) v.getTag();
                            if (date.equals(mDateList.get(mDateList.size() - 1))) {
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        mEpgDateList.setAdapter(mEpgDateAdapter);
        CenterLayoutManager centerLayoutManager1 = new CenterLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mEpgContentList.setLayoutManager(centerLayoutManager1);

        // The adapter starts with today's date in mSdf format and draws mContentList directly.
        mEpgContentAdapter = new EpgContentAdapter(getActivity(), mContentList, mSdf.format(new Date()));
        mEpgContentAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Recorded on both gain and loss. On gain the detail texts show the focused
                // programme, whose tag is an EpgPosItem holding its index in mContentList.
                mEpgFocusView = v;
                if (hasFocus) {
                    EpgPosItem item = (EpgPosItem) v.getTag();
                    if (item.pos >= 0 && item.pos < mContentList.size()) {
                        LiveEpg epg = mContentList.get(item.pos);
                        mEpgDurationText.setText(epg.getStart_time() + "-" + epg.getEnd_time());
                        mEpgChannelNameText.setText(epg.getChannel_title());
                        mEpgDescText.setText(epg.getEpg_description());
                    }
                }
            }
        });

        // Every key-down sends MSG_DELAY_HIDE_MENU_PAGE. Left returns to the remembered date row,
        // or to the adapter's selected date view, and is always consumed. Up on the first
        // programme and down on the last are consumed to keep focus in the column.
        mEpgContentAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (mEpgDateFocusView != null) {
                                mEpgDateFocusView.requestFocus();
                            } else {
                                View selectView = mEpgDateAdapter.getSelectView();
                                if (selectView != null) {
                                    selectView.requestFocus();
                                }
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            EpgPosItem item = (EpgPosItem) v.getTag();
                            if (item.pos == 0) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            item = (EpgPosItem) v.getTag();
                            if (item.pos == mContentList.size() - 1) {
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // Clicking a programme toggles a subscription if it is upcoming, requests playback if it
        // has finished, and does nothing while it is airing.
        mEpgContentAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    EpgPosItem item = (EpgPosItem) v.getTag();
                    if (item.pos >= 0 && item.pos < mContentList.size()) {
                        int epgState = isCurrentEpg(mContentList.get(item.pos));
                        LogUtil.d(TAG,"epg click pos:"+item.pos+" state:"+epgState);
                        if (epgState > 0) {
                            String epg_id = mContentList.get(item.pos).getEpg_id();
                            // An existing subscription row with this epg_id is removed from the
                            // database and from act.mSubscribeList, and the row's label goes back
                            // to the subscribe text.
                            if (mVodDao.querySubscribeById(epg_id) != null) {
                                mVodDao.deleteSubscribeItemById(epg_id);
                                int index = -1;
                                for (int i = 0; i < act.mSubscribeList.size(); i++) {
                                    if (epg_id.equals(act.mSubscribeList.get(i).getEpg_id())) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index >= 0)
                                    act.mSubscribeList.remove(index);
                                TextView tv1 = v.findViewById(R.id.epg_item_tv_play);
                                if (tv1 != null) {
                                    tv1.setText(getResources().getString(R.string.subscribe));
                                }
                            } else {
                                ChBean ch = null;
                                // Finds the programme's channel in the browsed list. The loop has
                                // no break, so the last match wins.
                                for (int j = 0; j < act.mChListData.size(); j++) {
                                    if (act.mChListData.get(j).getChannel_id().equals(mContentList.get(item.pos).getChannel_id())) {
                                        ch = act.mChListData.get(j);
                                    }
                                }
                                if (ch != null) {
                                    final SubscribeItem subscribeItem = new SubscribeItem();
                                    subscribeItem.setCh_id(ch.getChannel_id());
                                    subscribeItem.setEpg_id(epg_id);
                                    subscribeItem.setName(mContentList.get(item.pos).getEpg_title());
                                    subscribeItem.setStart(mContentList.get(item.pos).getStartTime());
                                    subscribeItem.setEnd(mContentList.get(item.pos).getEndTime());

                                    boolean exist = false;
                                    long start = mContentList.get(item.pos).getStartTime();
                                    // A clash is found only by an identical start time. An
                                    // existing subscription at start 1000 and a new one at 1000
                                    // open SubscribeSwitchDialog; a new one at 1001 is added
                                    // straight away, even if the two overlap. The first clash
                                    // found opens the dialog.
                                    for (int i = 0; i < act.mSubscribeList.size(); i++) {
                                        if (start == act.mSubscribeList.get(i).getStart()) {
                                            exist = true;
                                            final int index = i;
                                            final SubscribeSwitchDialog dialog = new SubscribeSwitchDialog(mContext, R.style.dialog, act.mSubscribeList.get(i), subscribeItem);
                                            dialog.setPositiveButtonListener(new SubscribeSwitchDialog.DialogButtonListener() {
                                                @Override
                                                public void onClick(Dialog mdialog, View view) {
                                                    // Confirming swaps the old subscription for the new
                                                    // one at the same index, in the database and in
                                                    // act.mSubscribeList, and the label switches to the
                                                    // cancel text. The negative button only dismisses.
                                                    mVodDao.deleteSubscribeItemById(act.mSubscribeList.get(index).getEpg_id());
                                                    mVodDao.insertSubscribeItem(subscribeItem);
                                                    act.mSubscribeList.set(index, subscribeItem);
                                                    TextView tv1 = v.findViewById(R.id.epg_item_tv_play);
                                                    if (tv1 != null) {
                                                        tv1.setText(getResources().getString(R.string.cancel));
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.setNegativeButtonListener(new SubscribeSwitchDialog.DialogButtonListener() {
                                                @Override
                                                public void onClick(Dialog mdialog, View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                            break;
                                        }
                                    }
                                    // Without a clash the subscription is stored, appended to
                                    // act.mSubscribeList and the label switched to the cancel
                                    // text.
                                    if (!exist) {
                                        mVodDao.insertSubscribeItem(subscribeItem);
                                        act.mSubscribeList.add(subscribeItem);
                                        TextView tv1 = v.findViewById(R.id.epg_item_tv_play);
                                        if (tv1 != null) {
                                            tv1.setText(getResources().getString(R.string.cancel));
                                        }
                                    }
                                }
                            }
                            // Posted after every click on an upcoming programme, including when no
                            // channel was found and before the user answers the dialog.
                            EventBus.getDefault().post(new EventBusType());
                        } else if (epgState < 0) {
                            ChBean ch = null;
                            int channel_index = -1;
                            // channel_index is the first position in act.mChListData whose id
                            // matches the programme's channel. It is sent as arg1 of the play
                            // message.
                            for (int j = 0; j < act.mChListData.size(); j++) {
                                if (act.mChListData.get(j).getChannel_id().equals(mContentList.get(item.pos).getChannel_id())) {
                                    ch = act.mChListData.get(j);
                                    channel_index = j;
                                    break;
                                }
                            }
                            if (ch != null) {
                                LogUtil.d(TAG,"epg click ch name:"+ch.getTitle()+" date:"+item.date);
                                Map<String, List<LiveEpg>> maps = act.mAllChannelEpgList.get(ch.getChannel_id());
                                if (maps != null) {
                                    LogUtil.d(TAG,"epg click ch maps.size:"+maps.size());
                                    // item.pos indexes the rows shown (mContentList), so a copy of
                                    // them is sent.
                                    List<LiveEpg> list = new ArrayList<>(mContentList);

                                    if (list != null) {
                                        if (list.get(item.pos).getMedia_code() != null
                                                && !list.get(item.pos).getMedia_code().equals("00000000-0000-0000-0000-000000000000")) {
                                            Handler handler = StartApplication.getApp().getHandler();
                                            if (handler != null) {
                                                Message msg = handler.obtainMessage();
                                                // Message 39 carries the channel's index in
                                                // act.mChListData (arg1), the programme index (arg2)
                                                // and the day's rows as shown (obj). It is sent only
                                                // when the media code is non-null and differs from
                                                // the fixed string.
                                                msg.what = MainActivity.MSG_PLAY_EPG;
                                                msg.arg1 = channel_index;
                                                msg.arg2 = item.pos;
                                                msg.obj = list;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // The content adapter is installed before initCategory and setFocus, which may rebuild or
        // focus its rows.
        mEpgContentList.setAdapter(mEpgContentAdapter);
        initCategory(0);
        setFocus(act.mCurChannelIndex);
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown keycode:" + keyCode);
        if (v != null) {
            int id = v.getId();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (id == R.id.channel_item) {
                        int pos = (int) v.getTag();
                        // Down on the last channel wraps to the first. The container takes focus,
                        // row 0 is scrolled into view and focused if already bound. Otherwise one
                        // more try runs after 500 ms, and the key falls through as not consumed.
                        if (pos == act.mChListData.size() - 1) {
                            mChannelRe.requestFocus();
                            mChannelRecycler.scrollToPosition(0);
                            RecyclerView.ViewHolder holder = mChannelRecycler.findViewHolderForAdapterPosition(0);

                            if (holder != null) {
                                holder.itemView.requestFocus();
                                return true;
                            } else {
                                mChannelRecycler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView.ViewHolder holder = mChannelRecycler.findViewHolderForAdapterPosition(0);
                                        if (holder != null) {
                                            holder.itemView.requestFocus();
                                        }
                                    }
                                }, 500);
                            }
                        }
                    } else if (v.getId() == R.id.channel_list_re) {
                        // Down is swallowed on the channel container and the submit button. In the
                        // password input it moves to submit.
                        return true;
                    } else if (v.getId() == R.id.channel_password_lock_submit) {
                        return true;
                    } else if (v.getId() == R.id.channel_password_lock_password_input) {
                        mSubmitButton.requestFocus();
                        return true;
                    }
                    // Any view tagged with R.id.tab_tag sends focus down to the first category
                    // row.
                    if (v.getTag(R.id.tab_tag) != null) {
                        Utils.recyclerViewFocus(null, mCategoryRecycler, mCategoryRecycler, 0);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    id = v.getId();
                    if (id == R.id.category_item) {
                        int pos = (int) v.getTag();
                        // Up on the first category sends message 40 to the application handler and
                        // consumes the key. Without a handler the key falls through.
                        if (pos == 0) {
                            Handler handler = StartApplication.getApp().getHandler();
                            if(handler != null) {
                                handler.sendEmptyMessage(40);
                                return true;
                            }
                        }
                    } else if (id == R.id.channel_item) {
                        int pos = (int) v.getTag();
                        // Up on the first channel wraps to the last row, with the same 500 ms
                        // retry as the downward wrap.
                        if (pos == 0 && act.mChListData.size() > 0) {
                            mChannelRe.requestFocus();
                            mChannelRecycler.scrollToPosition(act.mChListData.size() - 1);
                            RecyclerView.ViewHolder holder = mChannelRecycler.findViewHolderForAdapterPosition(act.mChListData.size() - 1);

                            if (holder != null) {
                                holder.itemView.requestFocus();
                                return true;
                            } else {
                                mChannelRecycler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView.ViewHolder holder = mChannelRecycler.findViewHolderForAdapterPosition(act.mChListData.size() - 1);
                                        if (holder != null) {
                                            holder.itemView.requestFocus();
                                        }
                                    }
                                }, 500);
                            }
                        }
                    } else if (v.getId() == R.id.channel_list_re) {
                        return true;
                    } else if (v.getId() == R.id.channel_password_lock_password_input) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left on a date row closes the EPG panel, which already refocuses the
                    // remembered channel row. The explicit request repeats that.
                    if (v.getId() == R.id.epg_date_item_bg) {
                        HideEpgLayout();
                        if (mChannelItemFocusView != null) {
                            mChannelItemFocusView.requestFocus();
                        }
                        return true;
                    } else if (v.getId() == R.id.channel_item) {
                        // Left on a channel row closes the EPG panel and opens the categories
                        // without moving focus into them.
                        HideEpgLayout();
                        ShowCategoryLayout();
                        return true;
                    } else if (v.getId() == R.id.category_item) {
                        return true;
                    } else if (v.getId() == R.id.epg_content_item_bg) {
                        if (mEpgDateFocusView != null) {
                            mEpgDateFocusView.requestFocus();
                        } else {
                            RecyclerView.ViewHolder holder = mEpgDateList.findViewHolderForAdapterPosition(0);
                            if (holder != null) {
                                holder.itemView.requestFocus();
                            }
                        }
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (v.getId() == R.id.epg_content_item_bg) {
                        return true;
                    } else if (v.getId() == R.id.channel_item) {
                        // Right on a channel row opens the EPG panel without moving focus when it
                        // is closed. When it is open, focus moves to the remembered programme or
                        // the first bound one.
                        int pos = (int) v.getTag();
                        if (mEpgLayout.getVisibility() == View.GONE) {
                            if (act != null && pos < act.mChListData.size()) {
                                ChBean ch = act.mChListData.get(pos);
                                ShowEpgLayout(ch);
                                return true;
                            }
                        } else {
                            if (mEpgFocusView != null) {
                                mEpgFocusView.requestFocus();
                            } else {
                                RecyclerView.ViewHolder holder = mEpgContentList.findViewHolderForAdapterPosition(0);
                                if (holder != null) {
                                    holder.itemView.requestFocus();
                                }
                            }
                            return true;
                        }
                    } else if (v.getId() == R.id.category_item) {
                        // Right on a category row enters the password input while the panel is
                        // shown, and otherwise falls through.
                        if (mPasswordLayout.getVisibility() == View.VISIBLE) {
                            mPasswordInput.requestFocus();
                            return true;
                        }
                    } else if (v.getId() == R.id.menu_list_item) {
                        // Right from a menu_list_item enters the category column at the playing
                        // group mCurGroupIndex.
                        Utils.recyclerViewFocus(mCategoryItemFocusView, mChannelRe, mCategoryRecycler, act.mCurGroupIndex);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The menu key toggles program_state between 1 and 0 on the focused channel,
                    // saves it through mVodDao and updates act.mFavListData. State 1 gets the
                    // favorito background on the number, 0 a transparent one.
                    if (id == R.id.channel_item) {
                        if (act != null) {
                            int pos = (int) v.getTag();
                            ChBean info = null;
                            if (pos >= 0 && pos < act.mChListData.size()) {
                                info = act.mChListData.get(pos);
                            }
                            if (info != null) {
                                if (info.getProgram_state() == 1) {
                                    info.setProgram_state(0);
                                    mVodDao.updateChBean(info);
                                    deleteFavByProgrameCode(act.mFavListData,info.getProgram_code());
                                    // When the browsed category index is 1, the shown channel list
                                    // is edited too: the row is removed, or the channel is
                                    // appended, then the adapter is notified.
                                    if(act.tmpCurGroupIndex == 1) {
                                        act.mChListData.remove(pos);
                                        mChnAdapter.notifyDataSetChanged();
                                    }
                                    TextView tv = v.findViewById(R.id.chn_no);
                                    if (tv != null) {
                                        tv.setBackgroundResource(R.color.transparent);
                                    }
                                } else {
                                    info.setProgram_state(1);
                                    mVodDao.updateChBean(info);
                                    act.mFavListData.add(info);
                                    if(act.tmpCurGroupIndex == 1) {
                                        act.mChListData.add(info);
                                        mChnAdapter.notifyDataSetChanged();
                                    }
                                    TextView tv = v.findViewById(R.id.chn_no);
                                    if (tv != null) {
                                        tv.setBackgroundResource(R.mipmap.favorito);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return false;
    }
    /**
     * Removes the first entry whose program code equals programe_code, skipping null entries and
     * empty codes. At most one entry is removed. programe_code must be non-null whenever any entry
     * has a non-empty code, because equals is called on it.
     */
    private void deleteFavByProgrameCode(ArrayList<ChBean> mlist, String programe_code) {
        if (mlist != null && mlist.size() > 0) {
            for (int j = 0; j < mlist.size(); j++) {
                if (mlist.get(j) != null && !TextUtils.isEmpty(mlist.get(j).getProgram_code())) {
                    if (programe_code.equals(mlist.get(j).getProgram_code())) {
                        mlist.remove(j);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the column is visible. The arrow reappears in its place.
     */
    private void HideCategoryLayout() {
        if (mCategoryLayout.getVisibility() == View.VISIBLE) {
            mCategoryLayout.setVisibility(View.GONE);
            mChannelListArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MSG_TOP_MENU_SHOW is sent on every call, even when the column is already visible. The null
     * check lets this run before initView has found the layout.
     */
    public void ShowCategoryLayout() {
        Handler handler = StartApplication.getApp().getHandler();
        if(handler != null) {
            handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_SHOW);
        }
        if (mCategoryLayout != null && mCategoryLayout.getVisibility() == View.GONE) {
            mCategoryLayout.setVisibility(View.VISIBLE);
            mChannelListArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Always shows the channel arrow and moves focus back to the channel column, to the remembered
     * row or else to the first bound row. Callers therefore get a focus change even when the panel
     * was already hidden.
     */
    public void HideEpgLayout() {
        mChannelArrowRe.setVisibility(View.VISIBLE);
        if (mEpgLayout.getVisibility() == View.VISIBLE) {
            mEpgLayout.setVisibility(View.GONE);
        }
        if (mChannelItemFocusView != null) {
            mChannelItemFocusView.requestFocus();
        } else {
            RecyclerView.ViewHolder vh = mChannelRecycler.findViewHolderForAdapterPosition(0);
            if (vh != null) {
                vh.itemView.requestFocus();
            }
        }
    }
}
