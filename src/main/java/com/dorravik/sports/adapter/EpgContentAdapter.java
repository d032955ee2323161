/*
 * Binds a day's programme guide entries to a RecyclerView and labels each row by comparing the
 * device clock with the entry's start and end times. Upcoming entries offer subscribe or cancel,
 * chosen by a subscription lookup in the local VOD store; finished entries offer playback when
 * they carry a usable media code; the entry airing now shows a looping animation and a playing
 * label. The date given at construction or by setDate is stored with the row's position in each
 * row's tag, so outside click and focus listeners can tell which day and entry a row belongs to.
 */
package com.dorravik.sports.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.bean.EpgPosItem;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.LiveEpg;

import java.util.Date;
import java.util.List;

public class EpgContentAdapter extends RecyclerView.Adapter<EpgContentAdapter.ViewHolder>{
    private List<LiveEpg> lists;
    private TextView selectView = null;
    private View.OnClickListener mOnClickListener = null;
    private View.OnFocusChangeListener mOnFocusListener = null;
    private View.OnKeyListener mOnKeyListener = null;
    private Context context;
    private boolean mIsShift = false;
    private String mDate;
    /**
     * Subscription store queried while binding upcoming entries.
     */
    private VodDao mVodDao = VodDao.newInstances();
    public EpgContentAdapter(Context context,List<LiveEpg> lists,String date){
        this.context = context;
        this.lists = lists;
        mDate = date;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.epg_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gif;
        TextView duration,info,playing;
        public ViewHolder(View parentView) {
            super(parentView);
            gif=(ImageView)parentView.findViewById(R.id.epg_gif);
            duration=(TextView)parentView.findViewById(R.id.epg_item_time);
            info=(TextView)parentView.findViewById(R.id.epg_item_name);
            playing=(TextView)parentView.findViewById(R.id.epg_item_tv_play);

        }
    }
    /**
     * Returns the index of the first entry airing now, or 0 when none is, for example when every
     * entry has already ended.
     */
    public int getCurrentPosition(){
        for (int i = 0;i<lists.size();i++){
            if (isCurrentEpg(lists.get(i))==0){
                return i;
            }
        }
        return 0;
    }
    public void setShift(boolean isShift){
        mIsShift = isShift;
    }
    public void setDate(String date){
        mDate = date;
    }
    /**
     * Returns 0 when the current time lies strictly between start and end, 1 when before the start
     * and -1 when after the end; with start 1000 and end 2000, 1500 gives 0, 500 gives 1 and 2500
     * gives -1, while exactly 1000 or 2000 fall through to the final 1, so an entry at either
     * boundary counts as upcoming.
     */
    private int isCurrentEpg(LiveEpg epg) {
        long curLocalTime = new Date().getTime();
        if (curLocalTime > epg.getStartTime() && curLocalTime < epg.getEndTime())
            return 0;
        else if (curLocalTime < epg.getStartTime())
            return 1;
        else if (curLocalTime > epg.getEndTime())
            return -1;

        return 1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i ) {
        // This Integer tag is replaced below by an EpgPosItem when the position is in range, so
        // listeners receive the EpgPosItem.
        viewHolder.itemView.setTag(i);
        if (i < lists.size()){
            EpgPosItem item = new EpgPosItem();
            item.date = mDate;
            item.pos = i;
            // Recycled rows may still carry the animation and label of an earlier entry, so both
            // are hidden first and shown again only by the branch that needs them.
            viewHolder.gif.setVisibility(View.GONE);
            viewHolder.itemView.setTag(item);
            viewHolder.duration.setText(lists.get(i).getStart_time()+"-"+lists.get(i).getEnd_time());
            viewHolder.info.setText(lists.get(i).getEpg_title());
            viewHolder.playing.setVisibility(View.GONE);
            int currentEpgState = isCurrentEpg(lists.get(i)) ;
            // Upcoming entry: the label reads cancel when a subscription with this entry's id is
            // already stored, otherwise the subscribe confirmation text.
            if(currentEpgState>0){
                viewHolder.playing.setVisibility(View.VISIBLE);
                if (mVodDao.querySubscribeById(lists.get(i).getEpg_id())!=null){
                    viewHolder.playing.setText(context.getString(R.string.cancel));
                }else{
                    viewHolder.playing.setText(context.getString(R.string.subscribe_dialog_confirm));
                }
            }else if(currentEpgState<0){
                // Finished entry: the playback label appears only when a media code is present and
                // differs from this fixed constant; otherwise the label stays hidden.
                if (lists.get(i).getMedia_code()!=null &&!lists.get(i).getMedia_code().equals("00000000-0000-0000-0000-000000000000")) {
                    viewHolder.playing.setVisibility(View.VISIBLE);
                    viewHolder.playing.setText(context.getString(R.string.playback));
                }
            }else{
                // Entry airing now: the play_focus frames are set as the background and looped by
                // turning off one-shot before starting.
                viewHolder.gif.setVisibility(View.VISIBLE);
                viewHolder.playing.setVisibility(View.VISIBLE);
                viewHolder.gif.setBackgroundResource(R.drawable.play_focus);
                AnimationDrawable pictureAnimationDrawable1 = (AnimationDrawable) viewHolder.gif.getBackground();
                if (pictureAnimationDrawable1 != null) {
                    pictureAnimationDrawable1.setOneShot(false);
                    pictureAnimationDrawable1.start();
                }
                viewHolder.playing.setText(context.getString(R.string.is_playing));
            }
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        // The airing row is recognized by its label matching the is_playing
                        // string, so only that row swaps animations on focus; other rows just pass
                        // the event on.
                        if (!TextUtils.isEmpty(viewHolder.playing.getText())&&viewHolder.playing.getText().equals(context.getString(R.string.is_playing))){
                            viewHolder.gif.setVisibility(View.VISIBLE);
                            // While focused, the airing row loops the play_default frames in place
                            // of play_focus.
                            viewHolder.gif.setBackgroundResource(R.drawable.play_default);
                            AnimationDrawable pictureAnimationDrawable1 = (AnimationDrawable) viewHolder.gif.getBackground();
                            if (pictureAnimationDrawable1 != null) {
                                pictureAnimationDrawable1.setOneShot(false);
                                pictureAnimationDrawable1.start();
                            }
                        }
                    }else {
                        if (!TextUtils.isEmpty(viewHolder.playing.getText())&&viewHolder.playing.getText().equals(context.getString(R.string.is_playing))){
                            // The running animation is stopped before the background is switched
                            // back to play_focus and restarted in a loop.
                            AnimationDrawable pictureAnimationDrawable1 = (AnimationDrawable) viewHolder.gif.getBackground();
                            if (pictureAnimationDrawable1 != null) {
                                pictureAnimationDrawable1.stop();
                            }
                            viewHolder.gif.setVisibility(View.VISIBLE);
                            viewHolder.gif.setBackgroundResource(R.drawable.play_focus);
                            pictureAnimationDrawable1 = (AnimationDrawable) viewHolder.gif.getBackground();
                            if (pictureAnimationDrawable1 != null) {
                                pictureAnimationDrawable1.setOneShot(false);
                                pictureAnimationDrawable1.start();
                            }
                        }
                    }
                    if (mOnFocusListener != null)
                        mOnFocusListener.onFocusChange(v, hasFocus);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(v);
                }
            });
            // The key listener is attached only if one was set before this row was bound, so
            // setOnKeyListener has to be called before binding for rows to pass key presses on.
            if(mOnKeyListener!=null){
                viewHolder.itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        return mOnKeyListener.onKey(view,keyCode,keyEvent);
                    }
                });

            }
        }
    }
    public void setOnKeyListener(View.OnKeyListener listener){
        mOnKeyListener = listener;
    }
    public void setOnFocusListener(View.OnFocusChangeListener listener) {
        mOnFocusListener = listener;
    }
    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        if (lists!=null){
            return lists.size();
        }
        return 0;
    }


}
