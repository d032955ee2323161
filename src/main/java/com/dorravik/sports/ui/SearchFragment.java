/*
 * An on-screen search keyboard for D-pad navigation: a six-column grid of letters and digits
 * builds a query, which is looked up by pinyin in the channel database, and the matching channels
 * are listed beside the grid. Key clicks, clear and delete all go through onClick, which rebuilds
 * mSearchQuery from the input field and calls readyToSearch. readyToSearch rewrites the field,
 * refills the shared result list in place and switches the result views on or off. Key-downs on
 * the keyboard, its two buttons and the menu first post a delayed-hide message to the application
 * handler. Left and right presses at the grid edges are caught so that focus goes to the top menu
 * or stays where it is, and picking a result posts a play-channel message. onCreateView runs
 * initView before initData because initData uses the views that initView finds.
 */
package com.dorravik.sports.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.adapter.AlphaAdapter;
import com.dorravik.sports.adapter.SearchReslutAdapter;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.GridSpacesItemDecoration;
import com.dorravik.sports.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = SearchFragment.class.getSimpleName();
    private Context mContext;
    private ImageView mDelText;
    private ImageView mClearText;
    private RecyclerView mAlphaList;
    private EditText mSearchInput;
    private TextView mSearchResultTextView;
    private TextView mSearchNoFound;
    private LinearLayout mSearchReslutRe;
    private RecyclerView mSearchResultRecycler;
    private MainActivity act;
    /**
     * Set by the keyboard's focus listener on both focus gain and focus loss, so it holds the last
     * key whose focus changed; the result list's left key sends focus back to it.
     */
    private View mAlphaItemFocusView;
    private ConstraintLayout mSearchResultLayout;
    /**
     * Filled from mAlphaStr in initData and handed to AlphaAdapter; it is appended to only once,
     * because initData runs only when the view is first inflated.
     */
    private List<String> alphas = new ArrayList<String>();
    /**
     * 36 keys, 26 letters then 1 to 9 and 0, which fill exactly six rows of six columns; the
     * edge-key checks in initData assume this order, so A, G, M, S, Y and 5 start the rows and F,
     * L, R, X, 4 and 0 end them.
     */
    private String[] mAlphaStr ={"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "1","2","3","4","5","6","7","8","9","0"};
    /**
     * Rebuilt on every click before readyToSearch reads it; it is null until the first click.
     */
    private StringBuilder mSearchQuery;
    private AlphaAdapter mAlphaAdapter;
    private SearchReslutAdapter mSearchResultAdapter;
    private VodDao mVodDao = VodDao.newInstances();
    /**
     * The same list object is given to SearchReslutAdapter and is only cleared and refilled, never
     * replaced, so the adapter and the click handler's index checks always see the current
     * results.
     */
    private List<ChBean> mSearchResultList = new ArrayList<>();
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, "onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container no view is created and null is returned.
        if (container == null) {
            return null;
        }
        mContext = inflater.getContext();
        // view is kept between calls, so inflating and wiring up listeners happen only once even
        // if onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_search, container, false);
            initView();
            initData();

        }
        return view;
    }

    private void initData() {
        for(int i=0; i<mAlphaStr.length; i++){
            alphas.add(mAlphaStr[i]);
        }
        mAlphaAdapter = new AlphaAdapter(mContext, alphas);
        mAlphaAdapter.setOnClickListener(this);
        mAlphaAdapter.setOnFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                mAlphaItemFocusView = view;
            }
        });
        mAlphaAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down events are handled, so each press is acted on once rather than
                // again on key-up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null){
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        // Right from a right-edge key is swallowed only while there are no results
                        // to move into; for example, with no results, pressing right on "F" does
                        // nothing, but once results are shown the press moves focus into the list.
                        if(mSearchResultRecycler.getVisibility() == View.GONE || mSearchResultList.size() == 0){
                            // keys in the right-most column of the 6-column keyboard
                            String key = (String)view.getTag();
                            if(key.equals("F") || key.equals("L") || key.equals("R") ||
                                    key.equals("X") || key.equals("4") || key.equals("0")){
                                return true;
                            }
                        }
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        // keys in the left-most column of the 6-column keyboard
                        String key = (String)view.getTag();
                        // Left from a left-edge key sends a message so the top menu takes focus,
                        // and the event is consumed so focus does not wrap inside the grid.
                        if(key.equals("A") || key.equals("G") || key.equals("M") ||
                                key.equals("S") || key.equals("Y") || key.equals("5")){
                            if(handler != null){
                                handler.sendEmptyMessage(MainActivity.MSG_TOP_MENU_ITEM_FOCUS);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        mAlphaList.setAdapter(mAlphaAdapter);
        mSearchResultAdapter = new SearchReslutAdapter(mContext, mSearchResultList);
        mSearchResultAdapter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    // The result list is the right-most column, so a right press there is
                    // swallowed.
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        return true;
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        // The key is consumed after moving focus, so focus stays on that key.
                        if(mAlphaItemFocusView != null)mAlphaItemFocusView.requestFocus();
                        else mDelText.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        mSearchResultAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the item's adapter position; the bounds check skips a tag that no
                // longer matches the list after a new search.
                int pos = (int)view.getTag();
                if(pos >= 0 && pos < mSearchResultList.size()){
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null){
                        // The message carries the chosen channel's id as its obj, for the handler
                        // to start playback.
                        Message message = handler.obtainMessage();
                        message.what= MainActivity.MSG_START_PLAY_CHANNEL;
                        message.obj = mSearchResultList.get(pos).getChannel_id();
                        handler.sendMessage(message);
                    }
                }
            }
        });
        mSearchResultRecycler.setAdapter(mSearchResultAdapter);
    }

    private void initView() {
        View root =  view.findViewById(R.id.search_bg);
        // Drawable alpha runs from 0 to 255, so 200 makes the search background partly
        // see-through.
        root.getBackground().setAlpha(200);
        mClearText = (ImageView)view.findViewById(R.id.search_key_clear);
        mDelText = (ImageView)view.findViewById(R.id.search_key_del);
        mAlphaList = (RecyclerView)view.findViewById(R.id.search_key_board);
        mSearchResultLayout = (ConstraintLayout)view.findViewById(R.id.search_result_re);
        mSearchInput = (EditText)view.findViewById(R.id.search_input);
        mSearchResultTextView = (TextView)view.findViewById(R.id.search_result);
        mSearchResultRecycler = (RecyclerView)view.findViewById(R.id.channel_result);
        mSearchNoFound = (TextView)view.findViewById(R.id.search_no_found);
        mSearchReslutRe = (LinearLayout)view.findViewById(R.id.search_result_text_re);
        mClearText.setOnClickListener(this);
        mDelText.setOnClickListener(this);
        mClearText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null){
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        // While the result count row is hidden there is nothing to the right, so
                        // the press is swallowed.
                        if(mSearchReslutRe.getVisibility() == View.GONE)return true;
                    }
                }
                return false;
            }
        });
        mClearText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus the button changes to a white background and its focus icon, and goes
                // back to black and the default icon when focus leaves; the delete button does the
                // same.
                if(hasFocus){
                    mClearText.setBackgroundResource(R.color.white);
                    mClearText.setImageResource(R.mipmap.clear_focus);
                }else{
                    mClearText.setBackgroundResource(R.color.black);
                    mClearText.setImageResource(R.mipmap.clear_default);
                }
            }
        });
        mDelText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    Handler handler = StartApplication.getApp().getHandler();
                    if(handler != null){
                        handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
                    }
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        // Same rule as the clear button: right is blocked while the result count
                        // row is gone.
                        if(mSearchReslutRe.getVisibility() == View.GONE)return true;
                    }
                }
                return false;
            }
        });
        mDelText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    mDelText.setBackgroundResource(R.color.white);
                    mDelText.setImageResource(R.mipmap.del_focus);
                }else{
                    mDelText.setBackgroundResource(R.color.black);
                    mDelText.setImageResource(R.mipmap.del_default);
                }
            }
        });
        // Six columns, the width the edge-key checks in initData depend on.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 6);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mAlphaList.setLayoutManager(layoutManager);
        mAlphaList.addItemDecoration(new GridSpacesItemDecoration(0, (int)mContext.getResources().getDimension(R.dimen._6dp_in1080p), (int)mContext.getResources().getDimension(R.dimen._6dp_in1080p), 0));
        MyLinearLayoutManager resultLayoutManager = new MyLinearLayoutManager(mContext, MyLinearLayoutManager.VERTICAL, false);
        mSearchResultRecycler.setLayoutManager(resultLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(View view, int keyCode, KeyEvent keyEvent) {

        // Called with the view that currently has focus; right from a menu_list_item moves focus
        // into the keyboard and consumes the key, and any other key is passed on by returning
        // false.
        Handler handler = StartApplication.getApp().getHandler();
        if(handler != null){
            handler.sendEmptyMessage(MainActivity.MSG_DELAY_HIDE_MENU_PAGE);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(view.getId() == R.id.menu_list_item){
                    setFocus(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setFocus(int pos) {
        // Does nothing before onCreateView has found the keyboard; after that it hands the
        // keyboard to Utils.recyclerViewFocus with position 0.
        if(mAlphaList != null)
            Utils.recyclerViewFocus(null, mAlphaList, mAlphaList, 0);
    }

    private void readyToSearch(){
        // The input field is rewritten from mSearchQuery, which onClick builds from the field's
        // current text, so the field is the only lasting store of the query.
        String query = mSearchQuery.toString();
        // The field is updated first, because the next click builds the query from its text.
        mSearchInput.setText(query);
        // Cleared before the lookup, so results from an earlier query are dropped even when the
        // new one matches nothing.
        mSearchResultList.clear();
        LogUtil.d(TAG, "readyToSearch str:" + query.toLowerCase());
        if(!query.isEmpty()){
            // The lookup uses the lower-cased query, so typing "CCT" searches for "cct"; digits
            // pass through unchanged.
            List<ChBean> list = mVodDao.queryChBeanByPinyin(query.toLowerCase());
            if(list != null && (list.size() > 0)){
                // The count shown is the size of the list after Utils.removeDuplicateString, not
                // the number of database rows.
                list = Utils.removeDuplicateString(list);
                mSearchResultTextView.setText(String.valueOf(list.size()));
                mSearchResultList.addAll(list);
                mSearchNoFound.setVisibility(View.GONE);
                mSearchResultTextView.setVisibility(View.VISIBLE);
                mSearchReslutRe.setVisibility(View.VISIBLE);
                mSearchResultRecycler.setVisibility(View.VISIBLE);
            }else{
                // With no match only the count changes to "0"; the visibility of the result views
                // is not changed here, and the list stays empty.
                mSearchResultTextView.setText("0");
            }
            mSearchResultAdapter.notifyDataSetChanged();
        }else{
            // An empty query, for example after clear or after deleting the last character, shows
            // the not-found text and hides the count and the result list.
            mSearchNoFound.setVisibility(View.VISIBLE);
            mSearchReslutRe.setVisibility(View.GONE);
            mSearchResultRecycler.setVisibility(View.GONE);
            mSearchResultTextView.setVisibility(View.GONE);
            mSearchResultAdapter.notifyDataSetChanged();

        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.alpha_item:
                // The clicked key's tag is appended to the text already in the field, so "CC" plus
                // the key "T" gives "CCT".
                mSearchQuery = new StringBuilder(mSearchInput.getText().toString());
                mSearchQuery.append(view.getTag());
                readyToSearch();
                break;
            case R.id.search_key_clear:
                // Starts a new empty query, which readyToSearch treats as the empty case.
                mSearchQuery = new StringBuilder();
                readyToSearch();
                break;
            case R.id.search_key_del:
                // Deletes the last character, so "CCT" becomes "CC"; an empty field stays empty
                // and still goes to the empty-query case.
                mSearchQuery = new StringBuilder(mSearchInput.getText().toString());
                if(mSearchQuery.length() >= 0){
                    if(mSearchQuery.length() != 0)mSearchQuery.deleteCharAt(mSearchQuery.length() - 1);
                }
                readyToSearch();
                break;
            default:
                break;
        }
    }
}
