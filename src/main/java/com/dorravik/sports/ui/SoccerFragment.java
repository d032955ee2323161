/*
 * Builds a remote-driven soccer schedule page with three parts: a vertical list of dates running
 * from seven days before now to seven days after, a horizontal strip of categories, and a vertical
 * list of matches filtered by the selected date and category. It also adds an up-arrow button that
 * scrolls the match list back to the top. When a date or category gains focus, mSoccerList is
 * reloaded from VodDao and the match adapter is notified. mSelectDate and mSelectCategory hold the
 * current filter, so focusing the same item again does not query again. Key listeners move focus
 * by hand between the lists and the button, and most of them ask the application handler to delay
 * hiding the menu page.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.EpgDateAdapter;
import com.dorravik.sports.adapter.SoccerCategoryAdapter;
import com.dorravik.sports.adapter.SoccerItemAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.SoccerCategory;
import com.dorravik.sports.bean.SoccerInfo;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.utils.DateUtils;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.MyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SoccerFragment extends BaseFragment {
    private static final String TAG = SoccerFragment.class.getSimpleName();

    private Context mContext;
    private RecyclerView mDateListRecyclerView;
    private TextView mDateMonthTextView;
    EpgDateAdapter mEpgDateAdapter;
    private RecyclerView mCategoryListRecyclerView;
    private SoccerCategoryAdapter mSoccerCategoryAdapter;
    private RecyclerView mSoccerListRecyclerView;
    private SoccerItemAdapter mSoccerListAdapter;
    private ImageView mTopButton;
    private VodDao mVodDao = VodDao.newInstances();
    /**
     * Date filters are compared as plain strings, so a date tag matches mSelectDate only when it
     * is written in this same yyyy-MM-dd pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private List<String> mDateList = new ArrayList<>();
    /**
     * The date filter now applied to mSoccerList; initData sets it to today and the date focus
     * listener updates it.
     */
    private String mSelectDate = null;
    private List<String> mCategoryList = new ArrayList<>();
    /**
     * The last focused category view, which is passed back to Utils.recyclerViewFocus when focus
     * moves right from the date list while the match list is empty.
     */
    private View mCategoryFocusView = null;
    private String mSelectCategory = null;
    /**
     * The index of the last focused category; moving up from the dates, the matches or the top
     * button uses it to return to that category.
     */
    private int mSelectPosition = 0;
    private List<SoccerInfo> mSoccerList = new ArrayList<>();
    /**
     * The last focused match row. It is cleared on every reload, so focus is never sent back to a
     * row from an older result.
     */
    private View mSoccerFocusView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null when there is no container to attach to. Otherwise the view inherited from
     * BaseFragment is built once and reused, so the lists and listeners are not set up twice when
     * this is called again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mContext = inflater.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_soccer, container, false);
            // initView must run first, because initData attaches adapters to the RecyclerViews
            // that initView looks up.
            initView();
            initData();
        }

        return view;
    }

    private void initData() {
        String today = sdf.format(new Date());
        mSelectDate = today;
        // begin and end are seven days either side of now; for example, on the 15th of a month
        // they are the 8th and the 22nd. DateUtils.GetDates turns this range into the strings
        // shown in the date list.
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.add(Calendar.DATE, -7);
        Date begin = beginCalendar.getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, 7);
        Date end = endCalendar.getTime();
        mDateList = DateUtils.GetDates(begin, end);
        mEpgDateAdapter = new EpgDateAdapter(mContext, mDateList);
        mEpgDateAdapter.resetToday();
        mEpgDateAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key presses are handled here; key releases fall through to the default
                // behaviour.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Handler handler = StartApplication.getApp()
                            .getHandler();
                    if (handler != null) {
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    // Moving right goes to the remembered match row, or to the category strip when
                    // there are no matches to focus.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        if(mSoccerList.size()>0){
                            Utils.recyclerViewFocus(mSoccerFocusView,mSoccerListRecyclerView,mSoccerListRecyclerView,0);
                        }else {
                            Utils.recyclerViewFocus(mCategoryFocusView,mCategoryListRecyclerView,mCategoryListRecyclerView,0);
                        }

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        // Pressing up on the first date jumps to the selected category instead of
                        // leaving the list; on other dates, returning false lets the RecyclerView
                        // move up as usual.
                        String date = (String)v.getTag();
                        if(date.equals(mDateList.get(0))){
                            Utils.recyclerViewFocus(null,mCategoryListRecyclerView,mCategoryListRecyclerView,mSelectPosition);
                            return true;
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        String date = (String)v.getTag();
                        // Pressing down on the last date is consumed, so focus stays in the date
                        // list.
                        if(date.equals(mDateList.get(mDateList.size()-1))){
                            return true;
                        }
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        // Moving left hands focus back to the top menu through the application
                        // handler.
                        if(handler!=null) {
                            handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_ITEM_FOCUS);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        mEpgDateAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String date = (String)v.getTag();
                    LogUtil.d(TAG, "mEpgDateAdapter onFocusChange date:" +date );

                    // The list is reloaded only when the focused date differs from mSelectDate. A
                    // null title asks VodDao for every category, so the all-channels entry and a
                    // null category both query by date alone.
                    if (!mSelectDate.equals(date)) {
                        mSoccerList.clear();
                        List<SoccerInfo> list = null;
                        if (mSelectCategory != null && !mSelectCategory.equals(getString(R.string.all_channel))) {
                            list = mVodDao.querySoccersByTitleDate(mSelectCategory,date);
                        }else {
                            list = mVodDao.querySoccersByTitleDate(null,date);
                        }
                        if(list != null) {
                            mSoccerList.addAll(list);
                        }
                        mSoccerFocusView = null;
                        mSoccerListAdapter.notifyDataSetChanged();
                        // mSelectDate is updated after the reload, so the next focus change
                        // compares against the date now shown.
                        mSelectDate = date;
                    }
                }
            }
        });
        mDateListRecyclerView.setAdapter(mEpgDateAdapter);
        // Scrolls so that the entry returned by getSelectPosition is visible when the page first
        // appears.
        mDateListRecyclerView.scrollToPosition(mEpgDateAdapter.getSelectPosition());

        String allChannels = getString(R.string.all_channel);
        // Setting the category to all-channels before the strip exists means the first focus on
        // the all-channels entry finds an equal filter and does not query again.
        mSelectCategory = allChannels;
        List<SoccerInfo> list = mVodDao.querySoccersByTitleDate(null,today);
        if(list != null){
            mSoccerList.addAll(list);
        }
        // The handlers below change mSoccerList in place with clear and addAll and then call
        // notifyDataSetChanged; they never assign a new list to the field.
        mSoccerListAdapter = new SoccerItemAdapter(mContext,mSoccerList);

        mSoccerListAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tag holds its adapter position. It is checked against the current list
                // size because the list may have been reloaded with fewer matches.
                int pos = (int)v.getTag();
                if(pos < mSoccerList.size()){
                    Handler handler = StartApplication.getApp()
                            .getHandler();
                    if(handler!=null){
                        Message message = handler.obtainMessage();
                        message.what = MainActivity.MSG_PLAY_CHANNEL_ID;
                        // The channel id of the clicked match is sent as the message object with
                        // MSG_PLAY_CHANNEL_ID.
                        message.obj = mSoccerList.get(pos).getChannel_id();
                        handler.sendMessage(message);
                    }
                }
            }
        });
        mSoccerListAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mSoccerFocusView = v;
                }
            }
        });

        mSoccerListAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Unlike the date list, this listener asks for the delayed hide on both key press
                // and key release.
                Handler handler = StartApplication.getApp()
                        .getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        // Moving left returns to the date the date adapter reports as selected,
                        // not to the first date.
                        int pos = mEpgDateAdapter.getSelectPosition();
                        Utils.recyclerViewFocus(null,mDateListRecyclerView,mDateListRecyclerView,pos);
                        return true;
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        mTopButton.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        Utils.recyclerViewFocus(null,mCategoryListRecyclerView,mCategoryListRecyclerView,mSelectPosition);
                        return true;
                    }
                }
                return false;
            }
        });
        mSoccerListRecyclerView.setAdapter(mSoccerListAdapter);

        // The all-channels entry always takes index 0 and the stored titles follow in query order,
        // so the left-edge check below tests for index 0.
        List<SoccerCategory> soccerCategorys = mVodDao.queryAllSoccerCategorys();
        mCategoryList.add(mContext.getString(R.string.all_channel));
        if (soccerCategorys != null){
            for (int i=0;i < soccerCategorys.size();i++){
                mCategoryList.add(soccerCategorys.get(i).getTitle());
            }
        }
        mSoccerCategoryAdapter = new SoccerCategoryAdapter(mContext,mCategoryList);
        mSoccerCategoryAdapter.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Handler handler = StartApplication.getApp()
                        .getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Pressing up is consumed because nothing lies above the category strip.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        int pos = (int)v.getTag();
                        // Only the first category sends focus left to the selected date; the
                        // others let the RecyclerView move left as usual.
                        if(pos == 0){
                            int datePos = mEpgDateAdapter.getSelectPosition();
                            Utils.recyclerViewFocus(null,mDateListRecyclerView,mDateListRecyclerView,datePos);
                            return true;
                        }

                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        int pos = (int)v.getTag();
                        // Pressing right on the last category is consumed, so focus does not leave
                        // the strip.
                        if(pos == mCategoryList.size()-1){
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        // Moving down restores the remembered match row, or falls back to index 0
                        // when that row was cleared by a reload.
                        Utils.recyclerViewFocus(mSoccerFocusView,mSoccerListRecyclerView,mSoccerListRecyclerView,0);
                        return true;
                    }
                }
                return false;
            }
        });
        mSoccerCategoryAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int pos = (int)v.getTag();
                    String cate = mCategoryList.get(pos);
                    LogUtil.d(TAG,"mSoccerCategoryAdapter onFocusChange pos:" +pos);

                    // Categories are matched by title, and date filtering uses mSelectDate. For
                    // example, focusing a category titled X on a selected date D queries by X and
                    // D; focusing all-channels queries by D alone.
                    if (mSelectCategory == null||!mSelectCategory.equals(cate)) {
                        mSoccerList.clear();
                        List<SoccerInfo> list = null;
                        if (cate.equals(getString(R.string.all_channel))) {
                            list = mVodDao.querySoccersByTitleDate(null,mSelectDate);
                        } else {
                            list = mVodDao.querySoccersByTitleDate(cate,mSelectDate);
                        }
                        if(list != null) {
                            mSoccerList.addAll(list);
                        }
                        mSoccerFocusView = null;
                        mSoccerListAdapter.notifyDataSetChanged();
                        mSelectCategory = cate;
                    }

                    // The position and view are recorded on every focus gain, even when the
                    // category is unchanged, so the up-moves return to the latest one.
                    mSelectPosition = pos;
                    mCategoryFocusView = v;
                }
            }
        });
        mCategoryListRecyclerView.setAdapter(mSoccerCategoryAdapter);
    }

    private void initView() {
        mDateMonthTextView = (TextView) view.findViewById(R.id.soccer_date_list_month);
        mDateListRecyclerView = (RecyclerView) view.findViewById(R.id.soccer_date_list);
        mCategoryListRecyclerView = (RecyclerView) view.findViewById(R.id.soccer_category_list);
        mSoccerListRecyclerView = (RecyclerView) view.findViewById(R.id.soccer_list);
        mTopButton = (ImageView) view.findViewById(R.id.soccer_top_button);
        // A focused button shows a white background with the focused arrow; otherwise it shows red
        // with the default arrow.
        mTopButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mTopButton.setBackgroundResource(R.color.white);
                    mTopButton.setImageResource(R.mipmap.up_arrow_focus);
                }else {
                    mTopButton.setBackgroundResource(R.color.red);
                    mTopButton.setImageResource(R.mipmap.up_arrow_default);
                }

            }
        });
        mTopButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        Utils.recyclerViewFocus(mSoccerFocusView,mSoccerListRecyclerView,mSoccerListRecyclerView,0);
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        Utils.recyclerViewFocus(null,mCategoryListRecyclerView,mCategoryListRecyclerView,mSelectPosition);
                    }
                }
                // Every key and action but the click keys is consumed, so focus leaves the button
                // only through the LEFT and UP handling above.
                return keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER;
            }
        });
        // Scrolling to the top is skipped when there are no matches.
        mTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSoccerList.size() > 0){
                    mSoccerListRecyclerView.scrollToPosition(0);
                }
            }
        });

        // The match list and the date list scroll vertically, and the category strip scrolls
        // horizontally.
        MyLinearLayoutManager soccerLayoutManager = new MyLinearLayoutManager(mContext,RecyclerView.VERTICAL,false);
        mSoccerListRecyclerView.setLayoutManager(soccerLayoutManager);

        MyLinearLayoutManager dateLayoutManager = new MyLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mDateListRecyclerView.setLayoutManager(dateLayoutManager);

        MyLinearLayoutManager categoryLayoutManager = new MyLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        mCategoryListRecyclerView.setLayoutManager(categoryLayoutManager);
        mCategoryListRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The all-channels item at index 0 gets the smaller right gap.
                // getChildAdapterPosition returns NO_POSITION (-1) for a view that has not been
                // laid out yet, and such a view gets the larger gap.
                int childPosition = parent.getChildAdapterPosition(view);
                if(childPosition == 0){
                    outRect.right = (int)mContext.getResources().getDimension(R.dimen._45dp_in1080p);
                }else {
                    outRect.right = (int)mContext.getResources().getDimension(R.dimen._79dp_in1080p);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 监听按键事件
     */
    @Override
    public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
        // Any key sent here first delays the menu hide. Pressing right on a top menu item with id
        // menu_list_item moves focus into the category strip.
        Handler handler = StartApplication.getApp()
                .getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (view.getId() == R.id.menu_list_item) {
                    setFocus(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves focus to the first category. The null check covers calls that arrive before
     * onCreateView has built the views.
     */
    public void setFocus(int pos){
        if(mCategoryListRecyclerView != null){
            Utils.recyclerViewFocus(null,mCategoryListRecyclerView,mCategoryListRecyclerView,0);
        }
    }
}
