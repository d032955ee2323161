/*
 * Shows a list of favourite channels as rows, each with a zero-padded number, title, icon loaded
 * from the API root, and replay and favourite markers driven by flags on each ChBean. RecyclerView
 * creates rows in onCreateViewHolder, where ViewHolder caches the child views, and
 * onBindViewHolder fills them and attaches focus, click and key wrappers. The wrappers forward to
 * listeners held in fields. The setters can replace those listeners at any time, because each
 * wrapper reads its field when the event fires. Each row's tag holds its bound position, so a
 * forwarded listener can find the item with getTag.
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
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class FavChannelAdapter extends RecyclerView.Adapter<FavChannelAdapter.ViewHolder> {

    private Context context;
    private List<ChBean> lists;
    private View selectView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();

    /**
     * A null list is replaced by an empty ArrayList, so getItemCount and get never meet null. A
     * non-null list is kept by reference, so the caller's later changes appear once the adapter is
     * notified.
     */
    public FavChannelAdapter(Context context, List<ChBean> lists) {
        super();
        this.context = context;
        if (lists != null) {
            this.lists = lists;
        } else {
            this.lists = new ArrayList<>();
        }
    }

    @Override
    public FavChannelAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.fav_item, viewGroup, false);
        FavChannelAdapter.ViewHolder holder = new FavChannelAdapter.ViewHolder(view);
        return holder;
    }

    /**
     * Left-pads num with zeros to three digits: 7 gives "007", 42 gives "042", and 123 or 1234 are
     * returned unchanged.
     */
    public String get3String(int num) {
        StringBuilder sb = new StringBuilder();
        if (num < 10) {
            sb.append("00");
        } else if (num < 100) {
            sb.append("0");
        }
        sb.append(Integer.toString(num));
        return sb.toString();
    }


    @Override
    public void onBindViewHolder(FavChannelAdapter.ViewHolder viewHolder, final int position) {
        // The tag is the position at bind time; it stays correct only until the list changes and
        // the row is bound again.
        viewHolder.itemView.setTag(position);
        // Numbers are 1-based, so position 0 shows "001" and position 41 shows "042".
        viewHolder.chn_no.setText(get3String(position + 1));
        viewHolder.chn_name.setText(lists.get(position).getTitle());

        // The icon is a path relative to the API root. With a null or empty icon, the ImageView is
        // left empty.
        viewHolder.icon.setImageDrawable(null);
        if (lists.get(position).getIcon() != null && !lists.get(position).getIcon().isEmpty()) {
            imageLoaderUtil.loadImage_e(Constants.API_ROOT() + lists.get(position).getIcon()
                    , viewHolder.icon, context, R.color.transparent);

        }
        // Both visibility branches are set on every bind, so a recycled row never keeps the
        // previous channel's marker; a program_state of 1 shows the favourite icon and any other
        // value hides it.
        if (lists.get(position).getProgram_state() == 1) {
            viewHolder.fav_icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fav_icon.setVisibility(View.GONE);
        }
        if (lists.get(position).getIcon() != null && !lists.get(position).getIcon().isEmpty()) {
            imageLoaderUtil.loadImage_e(Constants.API_ROOT() + lists.get(position).getIcon()
                    , viewHolder.icon, context, R.color.transparent);

        }

        // Likewise, a live_tvod of 1 shows the replay marker and any other value hides it.
        if (lists.get(position).getLive_tvod() == 1) {
            viewHolder.replay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.replay.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnFocusListener != null) {
                    mOnFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mOnKeyListener != null) {
                    return mOnKeyListener.onKey(v, keyCode, event);
                }
                // With no key listener set, returning false lets the system handle the key as
                // usual, for example by moving focus.
                return false;
            }
        });

    }

    public void setOnFocusListener(View.OnFocusChangeListener mOnFocusListener) {
        this.mOnFocusListener = mOnFocusListener;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnKeyListener(View.OnKeyListener mOnKeyListener) {
        this.mOnKeyListener = mOnKeyListener;
    }


    /**
     * The id is the position, so ids are not tied to a channel and shift when rows are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        if (lists != null) {
            return lists.size();
        }
        return 0;
    }

    /**
     * Holds the row's child views, looked up once per inflated row so that binding does no view
     * searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView chn_no;
        ImageView icon;
        TextView chn_name;
        ImageView replay;
        ImageView fav_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            chn_no = (TextView) itemView.findViewById(R.id.fav_chn_no);
            icon = (ImageView) itemView.findViewById(R.id.fav_channel_icon);
            chn_name = (TextView) itemView.findViewById(R.id.fav_chn_name);
            replay = (ImageView) itemView.findViewById(R.id.fav_chn_replay);
            fav_icon = (ImageView) itemView.findViewById(R.id.fav_fav_icon);

        }
    }


}
