/*
 * Binds a list of guide dates, each a yyyy-MM-dd string, to a RecyclerView, showing a weekday name
 * and a two-digit day for each. The row whose date equals the selected date, or today's date when
 * nothing is selected, is drawn in red and kept as the select view. Focus handling keeps the row
 * that last lost focus red and turns it back to white when focus returns to the list, so the last
 * visited date stays marked. Clicks, key presses and focus changes are passed on to listeners set
 * from outside.
 */
package com.dorravik.sports.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EpgDateAdapter extends RecyclerView.Adapter<EpgDateAdapter.ViewHolder> {
    private static final String TAG = EpgDateAdapter.class.getSimpleName();
    private List<String> mEpgDateList;
    private View selectView = null;
    private View mFocusView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private Context context;
    /**
     * E formats the abbreviated weekday name in the device's default locale; dd formats the day of
     * month with two digits.
     */
    private SimpleDateFormat mSdfEpgWeek = new SimpleDateFormat("E");
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;
    private SimpleDateFormat sdfDay = new SimpleDateFormat("dd") ;
    private View.OnKeyListener mOnKeyListener = null;
    /**
     * Today's date in the same yyyy-MM-dd form as the list entries, fixed when the adapter is
     * created until resetToday is called.
     */
    private String mToday = sdf.format(new Date());
    /**
     * Null means no explicit choice, in which case binding highlights today instead.
     */
    private String mSelectDate = null;
    public EpgDateAdapter(Context context,List<String> lists){
        this.context = context;
        // With a null list the field stays null; getItemCount reports 0 in that case.
        if (lists!=null){
            mEpgDateList = lists;
        }
    }
    /**
     * Refreshes today's date from the clock and makes it the selected date, which matters once the
     * day has changed since construction.
     */
    public void resetToday(){
        mToday = sdf.format(new Date());
        mSelectDate = mToday;
    }
    public void setSelectDate(String selectDate){
        mSelectDate = selectDate;
    }
    public String getSelectDate(){
        return mSelectDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.epg_date_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Returns the row most recently bound as the highlighted date, or null before any such row is
     * bound.
     */
    public View getSelectView(){
        return selectView;
    }

    /**
     * Expects a non-null selected date; returns the index of the matching list entry, or 0 when no
     * entry matches.
     */
    public int getSelectPosition(){
        for (int i = 0;i < mEpgDateList.size(); i++){
            if (mSelectDate.equals(mEpgDateList.get(i))){
                return i;
            }
        }
        return 0;
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView week,date;
        public ViewHolder(View parentView) {
            super(parentView);
            week=(TextView)parentView.findViewById(R.id.epg_date_item_week);
            date=(TextView)parentView.findViewById(R.id.epg_date_item_date);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i ) {
        if (i < mEpgDateList.size()){
            String day = mEpgDateList.get(i);
            // The date string is stored as the tag, so click listeners can read the day back from
            // the view.
            viewHolder.itemView.setTag(day);
            Date mDate = null;
            try {
                // A string not in yyyy-MM-dd form throws ParseException, which is printed and
                // leaves the date null.
                mDate = sdf.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Text starts white on every bind because a recycled row may still be red from an
            // earlier date.
            viewHolder.week.setTextColor(this.context.getResources().getColor(R.color.white));
            viewHolder.date.setTextColor(this.context.getResources().getColor(R.color.white));
            String date = sdfDay.format(mDate);
            String week = mSdfEpgWeek.format(mDate);
            if(mSelectDate != null) {
                if (mSelectDate.equals(day)) {
                    viewHolder.date.setTextColor(this.context.getResources().getColor(R.color.red));
                    viewHolder.week.setTextColor(this.context.getResources().getColor(R.color.red));
                    selectView = viewHolder.itemView;
                }
            }
            // Today's row is highlighted only when no date has been selected.
            if(mSelectDate == null&& mToday.equals(day)){
                viewHolder.date.setTextColor(this.context.getResources().getColor(R.color.red));
                viewHolder.week.setTextColor(this.context.getResources().getColor(R.color.red));
                selectView = viewHolder.itemView;
            }
            viewHolder.week.setText(week);
            viewHolder.date.setText(date);
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocus) {

                    // Gaining focus turns the row that last lost focus back to white, then sets
                    // this row white as well.
                    if(isFocus){
                        if(mFocusView !=null){
                            TextView weekTW =  ((TextView)mFocusView.findViewById(R.id.epg_date_item_week));
                            TextView dateTW =  ((TextView)mFocusView.findViewById(R.id.epg_date_item_date));
                            if(weekTW != null) {
                                weekTW.setTextColor(context.getResources().getColor(R.color.white));
                            }
                            if(dateTW != null) {
                                dateTW.setTextColor(context.getResources().getColor(R.color.white));
                            }
                        }
                        TextView weekTW = (TextView)view.findViewById(R.id.epg_date_item_week);
                        TextView dateTW =  ((TextView)view.findViewById(R.id.epg_date_item_date));
                        if(weekTW != null) {
                            weekTW.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        if(dateTW != null) {
                            dateTW.setTextColor(context.getResources().getColor(R.color.white));
                        }
                    }else{
                        // Losing focus paints this row red and remembers it, so the last date
                        // visited stays marked after focus leaves the list.
                        TextView weekTW = ((TextView)view.findViewById(R.id.epg_date_item_week));
                        TextView dateTW =  ((TextView)view.findViewById(R.id.epg_date_item_date));
                        if(weekTW != null) {
                            weekTW.setTextColor(context.getResources().getColor(R.color.red));
                        }
                        if(dateTW != null) {
                            dateTW.setTextColor(context.getResources().getColor(R.color.red));
                        }
                        mFocusView = view;
                    }
                    if (mOnFocusListener != null)
                        mOnFocusListener.onFocusChange(view, isFocus);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(v);

                }
            });
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mOnKeyListener != null)
                        return mOnKeyListener.onKey(v, keyCode, event);
                    // Without an outside key listener the key is left unhandled so the view
                    // processes it normally.
                    return false;
                }
            });
        }else{
            // Reached only when asked to bind a position past the end of the list.
            LogUtil.e(TAG,"EpgDateAdapter i>mDataList");
        }
    }
    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }
    public void setOnFocusListener(View.OnFocusChangeListener listener) {
        mOnFocusListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        if (mEpgDateList != null) {
            return mEpgDateList.size();
        }
        return 0;
    }

}
