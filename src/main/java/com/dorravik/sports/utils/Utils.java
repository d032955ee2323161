package com.dorravik.sports.utils;

import android.content.Context;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.mvp.bean.LiveEpg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class Utils {

    /**
     * Gives focus back to lastFocused when there is one. Otherwise the container takes focus, so
     * that it stays in this part of the screen, the list scrolls to pos and the row at pos takes
     * focus, after the layout if the row isn't laid out yet.
     */
    public static void recyclerViewFocus(View lastFocused, View container, final RecyclerView list, final int pos) {
        if (lastFocused != null) {
            lastFocused.requestFocus();
            return;
        }
        container.requestFocus();
        list.scrollToPosition(pos);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            // A post runs after the layout that scrollToPosition asks for.
            list.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Scrolls smoothly to pos; a CenterLayoutManager brings the row to the middle.
     */
    public static void recyclerViewScroll(RecyclerView list, int pos) {
        list.smoothScrollToPosition(pos);
    }

    /**
     * Drops the channels already listed (ChBean.equals: the same channel_id), keeping the order.
     */
    public static List<ChBean> removeDuplicateString(List<ChBean> list) {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    /**
     * Drops the programmes already listed (LiveEpg.equals: the same epg_id), keeping the order.
     */
    public static List<LiveEpg> removeDuplicateEpg(List<LiveEpg> list) {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    public static boolean isServiceRunning2(Context context, String className) {
        return NetSpeedUtil.isServiceRunning2(context, className);
    }

    public static boolean isMuted(AudioManager audioManager) {
        return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }
}
