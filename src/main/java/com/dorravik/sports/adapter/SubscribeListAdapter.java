/*
 * Binds SubscribeItem entries to rows inflated from subscribe_item, showing a start-end time
 * formatted as hours and minutes, the item name and a Cancel button. Both the button and the row
 * carry the position as their tag and forward clicks to the same registered click listener, which
 * can tell them apart by the view it receives. Focus recolors all three texts, and a default key
 * listener consumes right-arrow presses unless the owner supplied its own key listener before the
 * row was bound.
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
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.utils.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.ViewHolder> {

    private Context context;

    private View selectView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
    /**
     * One formatter serves every row; "HH:mm" gives a 24-hour time in the device's default time
     * zone.
     */
    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    private List<SubscribeItem> lists;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView duration;
        TextView button;
        TextView epg;

        public ViewHolder(View itemView) {
            super(itemView);
            duration = itemView.findViewById(R.id.subscribe_duration);
            button = itemView.findViewById(R.id.subscribe_cancel);
            epg = itemView.findViewById(R.id.subscribe_epg);
        }
    }

    /**
     * A null list is replaced by an empty one, so lists is never null afterwards.
     */
    public SubscribeListAdapter(Context context, List<SubscribeItem> list) {
        this.context = context;
        if (list != null) {
            this.lists = list;
        } else {
            this.lists = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.subscribe_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (position < lists.size()) {
            viewHolder.itemView.setTag(position);

            // For example, a start at 13:30 and an end at 15:00 give "13:30-15:00".
            String dur = sdfTime.format(new Date(lists.get(position).getStart())) + "-" + sdfTime.format(new Date(lists.get(position).getEnd()));
            viewHolder.duration.setText(dur);

            viewHolder.epg.setText(lists.get(position).getName());

            viewHolder.button.setText(context.getString(R.string.Cancel));
            // The button gets the same position tag as the row, so a shared click listener can
            // read the index from either view.
            viewHolder.button.setTag(position);

            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(view);
                    }
                }
            });

            // The focused color is applied to the name, time and button together and reset to
            // white on focus loss, keeping the row's texts in step.
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.epg.setTextColor(context.getResources().getColor(R.color.color_focused3));
                        viewHolder.duration.setTextColor(context.getResources().getColor(R.color.color_focused3));
                        viewHolder.button.setTextColor(context.getResources().getColor(R.color.color_focused3));

                    } else {
                        viewHolder.epg.setTextColor(context.getResources().getColor(R.color.white));
                        viewHolder.duration.setTextColor(context.getResources().getColor(R.color.white));
                        viewHolder.button.setTextColor(context.getResources().getColor(R.color.white));

                    }
                    if (mOnFocusListener != null) {
                        mOnFocusListener.onFocusChange(view, hasFocus);
                    }
                }
            });

            // Consuming the right-arrow down event stops the row from handling it any further,
            // including moving focus; every other key returns false and falls through to default
            // handling.
            viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                            return true;
                        }
                    }
                    return false;
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(view);
                    }
                }
            });

            // setOnKeyListener replaces the right-arrow listener above, so when the owner supplies
            // one, blocking the right key is up to that listener.
            if (mOnKeyListener != null)
                viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return mOnKeyListener.onKey(v, keyCode, event);
                    }
                });

        }

    }

    /**
     * Read when a click fires on either the row or the Cancel button, so it may be set after
     * binding.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Must be set before rows are bound; rows bound earlier keep the right-arrow listener.
     */
    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return lists != null ? lists.size() : 0;
    }
}
