/*
 * Shows search results as channel rows, each with a 1-based padded number, title, icon and the
 * title of the programme currently on. On each bind, the channel id and the current time,
 * formatted with sdf, go to VodDao.queryCurrentEpg, and the returned LiveEpg supplies the EPG
 * line. Focus, click and key events on a row are forwarded to listeners on the adapter, read from
 * their fields when each event fires. Each row's tag holds its position for those listeners.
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
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.utils.ImageLoaderUtil;
import com.dorravik.sports.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchReslutAdapter extends RecyclerView.Adapter<SearchReslutAdapter.ViewHolder> {

    private Context context;
    private List<ChBean> lists;
    private View selectView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
    /**
     * Shared by every bind; it formats the current local time as year-month-day plus 24-hour time
     * with seconds, which is the form passed to the EPG query.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private VodDao mVodDao;

    public SearchReslutAdapter(Context context, List<ChBean> lists) {
        super();
        // VodDao.newInstances supplies the DAO used for every current-programme lookup.
        this.mVodDao = VodDao.newInstances();
        this.context = context;
        // A null list becomes an empty ArrayList; a non-null list is kept by reference.
        if (lists != null) {
            this.lists = lists;
        } else {
            this.lists = new ArrayList<>();
        }
    }

    /**
     * 获取当前节目
     *
     * @param channelId 频道ID
     */
    private LiveEpg getCurrentEpg(String channelId) {
        // The time is taken at each call, so a row bound later can show a different programme than
        // one bound earlier for the same channel.
        String midTime = sdf.format(new Date());
        return mVodDao.queryCurrentEpg(channelId, midTime);
    }



    @Override
    public SearchReslutAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.channel_item, viewGroup, false);
        SearchReslutAdapter.ViewHolder holder = new SearchReslutAdapter.ViewHolder(view);
        return holder;
    }

    /**
     * Pads to at least three digits: 5 gives "005", 58 gives "058", and 305 stays "305".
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
    public void onBindViewHolder(SearchReslutAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(position);
        // Position 0 shows "001"; the number follows the row's place in the results, not any
        // channel number.
        viewHolder.chn_no.setText(get3String(position + 1));
        viewHolder.chn_name.setText(lists.get(position).getTitle());

        // The icon path is relative to the API root. A null or empty icon leaves the ImageView
        // empty.
        viewHolder.icon.setImageDrawable(null);
        if (lists.get(position).getIcon() != null && !lists.get(position).getIcon().isEmpty()) {
            imageLoaderUtil.loadImage_e(Constants.API_ROOT() + lists.get(position).getIcon()
                    , viewHolder.icon, context, R.color.transparent);

        }

        // The lookup runs on every bind, including when a recycled row scrolls back into view, so
        // the EPG text reflects the time of the latest bind.
        LiveEpg currentEpg = getCurrentEpg(lists.get(position).getChannel_id());

        // With no current programme, the EPG text is cleared.
        if (currentEpg != null) {
            viewHolder.chn_epg.setText(currentEpg.getEpg_title());
        } else {
            viewHolder.chn_epg.setText("");
        }
        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d("ChannelAdapter", "keycode:" + keyCode + " view:" + v);
                if (mOnKeyListener != null) {
                    return mOnKeyListener.onKey(v, keyCode, event);
                }
                // Without a key listener, false lets default handling, such as focus movement,
                // proceed.
                return false;
            }
        });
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
    }


    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnKeyListener(View.OnKeyListener mOnKeyListener) {
        this.mOnKeyListener = mOnKeyListener;
    }


    /**
     * Ids are positions and shift when the results change.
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
     * Caches the row's child views once per inflated row; binding fills chn_no, icon, chn_name and
     * chn_epg.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView gif;
        TextView chn_no;
        ImageView icon;
        TextView chn_name;
        ImageView replay;
        TextView chn_epg;

        public ViewHolder(View itemView) {
            super(itemView);
            gif = (ImageView) itemView.findViewById(R.id.channel_gif);
            chn_no = (TextView) itemView.findViewById(R.id.chn_no);
            icon = (ImageView) itemView.findViewById(R.id.channel_icon);
            chn_name = (TextView) itemView.findViewById(R.id.chn_name);
            replay = (ImageView) itemView.findViewById(R.id.channel_replay);
            chn_epg = (TextView) itemView.findViewById(R.id.chn_epg);

        }
    }


}
