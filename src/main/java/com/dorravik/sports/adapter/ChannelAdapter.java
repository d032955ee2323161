/*
 * Feeds a RecyclerView of channel rows and marks the row whose channel id equals mChannelId as
 * playing. Each bind fills number, title or title_en (chosen by the lang flag), an icon from
 * Constants.API_ROOT() plus the bean's path, markers from program_state and live_tvod, the play
 * animation, and the programme running now from the EPG map. Focus and click restyle rows and
 * forward events to listeners from the setters; a click makes its channel the playing one.
 * updateItem finds a channel's row and posts a title through a Handler, which writes it into the
 * holder found via the constructor's RecyclerView.
 */
package com.dorravik.sports.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.utils.ImageLoaderUtil;
import com.dorravik.sports.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {


    private Context context;
    private List<ChBean> lists;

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
            replay=(ImageView)itemView.findViewById(R.id.channel_replay);
            chn_epg=(TextView)itemView.findViewById(R.id.chn_epg);
        }
    }

    private View selectView = null;
    private int mSelect = -1;
    /**
     * Channel id of the playing row; null marks no row as playing. It is compared with each bean's
     * id on bind, on focus change and after clicks.
     */
    private String mChannelId = null;

    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
    /**
     * EPG data keyed by channel id, then by a yyyy-MM-dd day string, mapping to that day's
     * programmes.
     */
    private Map<String, Map<String, List<LiveEpg>>> allEpgs;
    /**
     * Formats today's date in the device's default time zone to pick the inner EPG map key.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * true shows getTitle, false shows getTitle_en.
     */
    private boolean mLang = true;

    /**
     * A null item list becomes an empty one; the other arguments are stored as given, and the
     * RecyclerView is kept so updateView can find visible holders.
     */
    public ChannelAdapter(Context ctx, RecyclerView recyclerView, List<ChBean> items, Map<String, Map<String, List<LiveEpg>>> epgs, String channelId,boolean lang) {
        context = ctx;
        if (items != null)
            lists = items;
        else lists = new ArrayList<>();
        allEpgs = epgs;
        mRecyclerView = recyclerView;
        mChannelId = channelId;
        mLang = lang;
        LogUtil.d("ChannelAdapter","mChannelId:"+mChannelId);
    }

    /**
     * Only stores the id: rows already bound apply it on their next bind or focus change, not at
     * once.
     */
    public void setChannelId(String id) {
        mChannelId = id;
    }

    /**
     * Scans in order and returns the first programme with start < now < end, both bounds
     * exclusive, in milliseconds since the epoch as Date.getTime gives; -1 for a null or empty
     * list or no match. Example: start 1000 and end 2000 match now 1500 but not now 2000.
     */
    private int getCurrentEpg(List<LiveEpg> list) {
        long nowTime = new Date().getTime();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (nowTime > list.get(i).getStartTime() && nowTime < list.get(i).getEndTime()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // Computed on each bind, so rows bound after midnight switch to the next day's programme
        // list.
        String mToday = sdf.format(new Date());

        // The position tag is read back as an int by the click listener below.
        viewHolder.itemView.setTag(i);
        viewHolder.chn_no.setText(lists.get(i).getChannel_number());
        if (mLang) {
            viewHolder.chn_name.setText(lists.get(i).getTitle());
        } else {
            viewHolder.chn_name.setText(lists.get(i).getTitle_en());
        }
        // Resets what the conditions below may set, since holders are reused; text colours are
        // reset in onViewRecycled instead.
        viewHolder.chn_no.setBackgroundResource(R.color.transparent);
        viewHolder.replay.setVisibility(View.GONE);
        viewHolder.icon.setBackgroundResource(R.color.transparent);
        viewHolder.icon.setImageDrawable(null);
        if (lists.get(i).getIcon() != null && !lists.get(i).getIcon().isEmpty()) {
            // Unlike AdultCategoryAdapter, the icon path is appended to Constants.API_ROOT()
            // before loading.
            imageLoaderUtil.loadImage_e(Constants.API_ROOT()+lists.get(i).getIcon(), viewHolder.icon, context,R.color.transparent);

        }

        // program_state 1 gives the number the menu_fav_focus background; any other value keeps it
        // transparent.
        if (lists.get(i).getProgram_state() == 1) {
            viewHolder.chn_no.setBackgroundResource(R.mipmap.menu_fav_focus);
        }

        viewHolder.gif.setVisibility(View.GONE);

        // Captured so the focus listener can recheck this row against mChannelId each time focus
        // changes.
        final int pos = i;

        // live_tvod of 2 or more shows the replay icon: 1 leaves it hidden, 2 or 3 shows it.
        if (lists.get(i).getLive_tvod() >= 2) {
            viewHolder.replay.setVisibility(View.VISIBLE);
        }

        // For the playing row, any running animation is stopped before the background is replaced
        // with play_focus, whose new AnimationDrawable is set to loop and started; number and name
        // take menu_item_bg.
        if (mChannelId != null && mChannelId.equals(lists.get(i).getChannel_id())) {
            viewHolder.gif.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.gif.getBackground();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            viewHolder.gif.setBackgroundResource(R.drawable.play_focus);
            animationDrawable = (AnimationDrawable) viewHolder.gif.getBackground();
            if (animationDrawable != null) {
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            }

            viewHolder.chn_no.setTextColor(context.getResources().getColor(R.color.menu_item_bg));
            viewHolder.chn_name.setTextColor(context.getResources().getColor(R.color.menu_item_bg));

        }

        // epg
        Map<String, List<LiveEpg>> channelEpgs = allEpgs.get(lists.get(i).getChannel_id());

        boolean isSetEpg = false;

        if (channelEpgs != null) {

            // A channel with no list for today, or with no programme covering now, gets -1 and the
            // EPG line stays hidden.
            List<LiveEpg> epgList = channelEpgs.get(mToday);
            int pos_epg = getCurrentEpg(epgList);

            if (pos_epg >= 0) {
                LiveEpg liveEpg = epgList.get(pos_epg);

                // The programme must also carry this row's channel id before its title is shown.
                if (liveEpg.getChannel_id().equals(lists.get(i).getChannel_id())) {
                    viewHolder.chn_epg.setText(liveEpg.getEpg_title());
                    viewHolder.chn_epg.setVisibility(View.VISIBLE);

                    isSetEpg = true;
                }
            }

        }
        // Hiding when nothing matched keeps a reused holder from showing another channel's
        // programme.
        if(!isSetEpg)
        {
            viewHolder.chn_epg.setVisibility(View.GONE);
        }


        viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                                                 public boolean onKey(View v, int keyCode,
                                                                      KeyEvent event) {
                                                     // false means unconsumed, so default key handling
                                                     // still runs when no listener is set.
                                                     if (mOnKeyListener != null) {
                                                         return mOnKeyListener.onKey(v, keyCode, event);
                                                     } else {
                                                         return false;
                                                     }
                                                 }
                                             }
        );


        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean focus) {


                if (focus) {

                    // On focus both texts turn white and the name is selected, which lets it
                    // scroll when its text is set to marquee; views are looked up from the focused
                    // view rather than the holder.
                    TextView numberText = (TextView) view.findViewById(R.id.chn_no);
                    TextView nameText = (TextView) view.findViewById(R.id.chn_name);
                    if (numberText != null) {
                        numberText.setTextColor(context.getResources().getColor(R.color.white));

                    }
                    if (nameText != null) {
                        nameText.setSelected(true);
                        nameText.setTextColor(context.getResources().getColor(R.color.white));

                    }

                    // The bounds check on pos covers a list that shrank since bind; while focused,
                    // the playing row switches to the play_default animation, restarted so it
                    // loops.
                    if (pos >= 0 && pos < lists.size() && mChannelId != null && mChannelId.equals(lists.get(pos).getChannel_id())) {
                        ImageView chn_gif = (ImageView) view.findViewById(R.id.channel_gif);
                        if (chn_gif != null) {
                            chn_gif.setVisibility(View.VISIBLE);
                            AnimationDrawable animationDrawable = (AnimationDrawable) chn_gif.getBackground();
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }
                            chn_gif.setBackgroundResource(R.drawable.play_default);
                            animationDrawable = (AnimationDrawable) chn_gif.getBackground();
                            if (animationDrawable != null) {
                                animationDrawable.setOneShot(false);
                                animationDrawable.start();
                            }
                        }
                    }

                } else {

                    // Losing focus ends the name's marquee on every row, but restyles only the
                    // playing row, back to menu_item_bg text and the play_focus animation. Other
                    // rows keep white text.
                    TextView nameText = (TextView) view.findViewById(R.id.chn_name);
                    if (nameText != null) {
                        nameText.setSelected(false);
                    }
                    if (pos >= 0 && pos < lists.size() && mChannelId != null && mChannelId.equals(lists.get(pos).getChannel_id())) {

                        TextView numberText = (TextView) view.findViewById(R.id.chn_no);
                        if (numberText != null) {
                            numberText.setTextColor(context.getResources().getColor(R.color.menu_item_bg));

                        }
                        if (nameText != null) {
                            nameText.setTextColor(context.getResources().getColor(R.color.menu_item_bg));
                        }
                        final ImageView gif = (ImageView) view.findViewById(R.id.channel_gif);
                        if (gif != null) {
                            gif.setVisibility(View.VISIBLE);
                            AnimationDrawable animationDrawable = (AnimationDrawable) gif.getBackground();
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }


                            gif.setBackgroundResource(R.drawable.play_focus);
                            animationDrawable = (AnimationDrawable) gif.getBackground();
                            if (animationDrawable != null) {
                                animationDrawable.setOneShot(false);
                                animationDrawable.start();
                            }
                        }
                    }


                }

                // The outside focus listener runs after this row has been restyled.
                if (mOnFocusListener != null) {
                    mOnFocusListener.onFocusChange(view, focus);
                }
            }
        });


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is the bind-time position; a position at or past the list's end leaves
                // mChannelId unchanged.
                int pos = (int) v.getTag();


                if (pos < lists.size()) {
                    // Makes the clicked channel the playing one; other rows pick this up only on
                    // their next bind or focus change.
                    mChannelId = lists.get(pos).getChannel_id();
                }

                if (pos != mSelect && selectView != null) {

                    ImageView gif = (ImageView) selectView.findViewById(R.id.channel_gif);
                    if (gif != null) {

                        AnimationDrawable animationDrawable = (AnimationDrawable) gif.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        gif.setVisibility(View.GONE);
                    }
                    mSelect = pos;


                    gif = (ImageView) v.findViewById(R.id.channel_gif);
                    if (gif != null) {
                        gif.setVisibility(View.VISIBLE);
                        AnimationDrawable animationDrawable = (AnimationDrawable) gif.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        gif.setBackgroundResource(R.drawable.play_default);
                        animationDrawable = (AnimationDrawable) gif.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.setOneShot(false);
                            animationDrawable.start();
                        }


                    }
                }

                // Forwarded after mChannelId has been updated.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);

                }
            }
        });

    }

    // Applies EPG updates to the list on the UI thread.
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // arg1 carries the row and obj the title, which updateItem never leaves empty; the
            // no-argument Handler runs this on the looper of the thread that created the adapter.
            updateView(msg.arg1, msg.arg2, msg.obj.toString());

        }
    };

    /**
     * Updates only a holder currently laid out at that position; if the row is off screen nothing
     * changes, and its next bind takes the EPG text from allEpgs instead.
     */
    private void updateView(int index, int pos, String item) {

        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(index);

        if (vh != null) {
            TextView textView = (TextView) vh.itemView.findViewById(R.id.chn_epg);

            if (textView != null) {
                textView.setText(item);
                textView.setVisibility(View.VISIBLE);
            }
        }

    }

    private RecyclerView mRecyclerView;

    /**
     * Does nothing for an empty title. Null entries are skipped, with several matching entries the
     * last one wins, and if no row matches no message is sent; any exception while searching is
     * caught and the update dropped.
     */
    public void updateItem(String channel_id, String epg) {

        if (TextUtils.isEmpty(epg) || lists == null || lists.size() < 0) return;

        try {

            Message msg = Message.obtain();
            int row = -1;
            for (int i = 0; i < lists.size(); i++) {

                if (lists.get(i) == null) continue;

                if (lists.get(i).getChannel_id().equals(channel_id)) {
                    row = i;
                }
            }

            if (row == -1) return;

            if (row >= lists.size()) return;

            msg.arg1 = row;
            msg.obj = epg;
            // The view change happens when the Handler handles the message, not inside this call.
            mHandler.sendMessage(msg);

        } catch (Exception e) {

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
     * Ids equal positions, so they shift when earlier items change.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Restores defaults before reuse: white texts, which bind does not reset, transparent
     * backgrounds, hidden replay icon and gif, and the gif's animation stopped.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.chn_no.setTextColor(context.getResources().getColor(R.color.white));
        holder.chn_name.setTextColor(context.getResources().getColor(R.color.white));
        holder.chn_no.setBackgroundResource(R.color.transparent);
        holder.replay.setVisibility(View.GONE);
        holder.icon.setBackgroundResource(R.color.transparent);
        holder.icon.setImageDrawable(null);
        if (holder.gif.getBackground() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.gif.getBackground();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
        holder.gif.setVisibility(View.GONE);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return (lists != null) ? lists.size() : 0;
    }


}
