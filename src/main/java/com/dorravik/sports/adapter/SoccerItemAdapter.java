/*
 * Binds a list of SoccerInfo matches to rows inflated from soccer_list_item, filling each row with
 * the game title, channel icon and name, a start-end time and two team icons and names. Images are
 * fetched through one shared ImageLoaderUtil from paths appended to Constants.API_ROOT(). Click,
 * focus and key events on a row are forwarded to listeners the owner registers through the
 * setters. Click and focus listeners are read when the event fires, so they may be set at any
 * time; the key listener is only attached to rows bound after it was set.
 */
package com.dorravik.sports.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.bean.SoccerInfo;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.utils.ImageLoaderUtil;
import com.dorravik.sports.utils.LogUtil;

import java.util.List;

public class SoccerItemAdapter extends RecyclerView.Adapter<SoccerItemAdapter.ViewHolder> {

    private static final String TAG = SoccerItemAdapter.class.getSimpleName();
    private Context context;
    private List<SoccerInfo> lists;
    private View selectView = null;
    private View focusView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    /**
     * One loader instance serves every row this adapter binds.
     */
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();

    /**
     * Caches the row's child views once per holder so each bind does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView channel_icon;
        TextView channel_name;
        TextView duration;
        ImageView icon1;
        ImageView icon2;
        TextView name1;
        TextView name2;
        TextView category;
        TextView playing;

        public ViewHolder(View itemView) {
            super(itemView);
            channel_icon = itemView.findViewById(R.id.soccer_list_item_channel_icon);
            channel_name = itemView.findViewById(R.id.soccer_list_item_channel_name);
            duration = itemView.findViewById(R.id.soccer_list_item_duration);
            playing = itemView.findViewById(R.id.soccer_list_item_playing);
            icon1 = itemView.findViewById(R.id.soccer_1_icon);
            icon2 = itemView.findViewById(R.id.soccer_2_icon);
            name1 = itemView.findViewById(R.id.soccer_1_name);
            name2 = itemView.findViewById(R.id.soccer_2_name);
            category = itemView.findViewById(R.id.soccer_list_item_category);
        }
    }

    /**
     * The given list is stored as is, so later changes to it show after the owner notifies the
     * adapter; a null list gives an item count of zero.
     */
    public SoccerItemAdapter(Context context, List<SoccerInfo> list) {
        this.context = context;
        this.lists = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.soccer_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (position < lists.size()) {
            viewHolder.category.setText(lists.get(position).getGame_title());
            // The position tag lets a listener that only receives the row view find which item it
            // belongs to via getTag().
            viewHolder.itemView.setTag(position);

            // Holders are recycled, so the previous item's image is cleared first; otherwise a row
            // without a channel icon would keep showing another row's icon.
            viewHolder.channel_icon.setImageDrawable(null);
            if (lists.get(position).getChannel_icon() != null) {
                // The path is concatenated to the root with no separator added, so one of them
                // must supply the slash.
                imageLoaderUtil.loadImage_e(Constants.API_ROOT() + lists.get(position).getChannel_icon(), viewHolder.channel_icon, context, R.color.transparent);
            }

            // Both parts must be present. For example, channel number "5" and title "Sports" give
            // "5 Sports". Otherwise the name is left empty.
            viewHolder.channel_name.setText("");
            if (lists.get(position).getChannel_no() != null && lists.get(position).getChannel_title() != null) {
                String tv = lists.get(position).getChannel_no() + " " + lists.get(position).getChannel_title();
                viewHolder.channel_name.setText(tv);
            }

            // For example, start "20:00" and end "21:45" give "20:00-21:45"; a null part is
            // printed as "null" by string concatenation.
            String dur = lists.get(position).getStart_time() + "-" + lists.get(position).getEnd_time();
            viewHolder.duration.setText(dur);

            viewHolder.icon1.setImageDrawable(null);
            viewHolder.icon2.setImageDrawable(null);
            // Unlike the channel icon, team icons also skip empty paths, so an empty string leaves
            // the cleared image in place.
            if (lists.get(position).getIcon_uri_1() != null && !lists.get(position).getIcon_uri_1().isEmpty()) {
                imageLoaderUtil.loadImage_e(Constants.API_ROOT() + lists.get(position).getIcon_uri_1(), viewHolder.icon1, context, R.color.transparent);
            }
            if (lists.get(position).getIcon_uri_2() != null && !lists.get(position).getIcon_uri_2().isEmpty()) {
                imageLoaderUtil.loadImage_e(Constants.API_ROOT() + lists.get(position).getIcon_uri_2(), viewHolder.icon2, context, R.color.transparent);
            }
            viewHolder.name1.setText(lists.get(position).getTeam_1());
            viewHolder.name2.setText(lists.get(position).getTeam_2());

            // A new listener is set on every bind, replacing the one left on a recycled holder;
            // the "playing" text turns red while the row has focus and white when it loses it.
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    LogUtil.d(TAG, "MenuFragAdapter focus:" + hasFocus + " v:" + view);
                    if (hasFocus) {
                        viewHolder.playing.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        viewHolder.playing.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    if (mOnFocusListener != null) {
                        mOnFocusListener.onFocusChange(view, hasFocus);
                    }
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

            // The wrapper is only attached when a key listener exists at bind time, so rows bound
            // before setOnKeyListener keep the platform's default key handling until they are
            // bound again.
            if (mOnKeyListener != null)
                viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return mOnKeyListener.onKey(v, keyCode, event);
                    }
                });
        }

    }

    public void setOnFocusListener(View.OnFocusChangeListener listener) {
        mOnFocusListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    /**
     * The id is simply the position, so it changes when items are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return lists != null ? lists.size() : 0;
    }

}
