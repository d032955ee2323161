/*
 * Builds a debug table of four label and value rows in the given TableLayout and keeps its player
 * rows current. setMediaPlayer starts or stops a main-thread loop that reads the video size and
 * position once a second, while callers push the load and seek costs through updateLoadCost and
 * updateSeekCost. The rows are built in every build; only their visibility depends on isDebug.
 */
package com.dorravik.sports.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravik.sports.BuildConfig;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player's debug table, shown when BuildConfig.isDebug: the load and seek costs that the
 * player reports, and the video size and position of the player set, refreshed every second.
 */
public class InfoHudViewHolder {
    private static final int REFRESH_MS = 1000;

    private final Context mContext;
    private final TableLayout mTableLayout;
    private final TextView mLoadCost;
    private final TextView mSeekCost;
    private final TextView mVideoSize;
    private final TextView mPosition;
    /**
     * Bound to the main looper, so each refresh runs on the UI thread, where the TextViews must be
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayer mMediaPlayer;

    /**
     * The loop posts itself again after each run; it ends when the player is null or when
     * setMediaPlayer removes the pending run.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // The field is read once, so a single run uses one player from start to end.
            IMediaPlayer mp = mMediaPlayer;
            if (mp == null) {
                return;
            }
            mVideoSize.setText(String.format(Locale.US, "%d x %d", mp.getVideoWidth(), mp.getVideoHeight()));
            // For example, a position of 12345 ms and a duration of 90000 ms read "12.3 / 90.0 s".
            mPosition.setText(String.format(Locale.US, "%.1f / %.1f s",
                    mp.getCurrentPosition() / 1000f, mp.getDuration() / 1000f));
            mHandler.postDelayed(this, REFRESH_MS);
        }
    };

    /**
     * The four rows are added in a fixed order after any children the table already holds.
     */
    public InfoHudViewHolder(Context context, TableLayout tableLayout) {
        mContext = context;
        mTableLayout = tableLayout;
        mLoadCost = appendRow("load cost");
        mSeekCost = appendRow("seek cost");
        mVideoSize = appendRow("video size");
        mPosition = appendRow("position");
        mTableLayout.setVisibility(BuildConfig.isDebug ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns only the value cell, so each field updates its own row; the 20 px left padding
     * separates the value from its label.
     */
    private TextView appendRow(String name) {
        TableRow row = new TableRow(mContext);
        TextView label = new TextView(mContext);
        label.setTextColor(Color.WHITE);
        label.setText(name);
        TextView value = new TextView(mContext);
        value.setTextColor(Color.WHITE);
        value.setPadding(20, 0, 0, 0);
        row.addView(label);
        row.addView(value);
        mTableLayout.addView(row);
        return value;
    }

    /**
     * null detaches the player (it is stopping): its size and position are no longer read. The
     * hidden table (not isDebug) is not refreshed.
     */
    public void setMediaPlayer(IMediaPlayer mp) {
        mMediaPlayer = mp;
        // Removing the pending run first keeps a single loop going when setMediaPlayer is called
        // several times; without it, each call would start one more loop.
        mHandler.removeCallbacks(mRefresh);
        if (mp != null && BuildConfig.isDebug) {
            mHandler.post(mRefresh);
        }
    }

    /**
     * For example, 350 gives "350 ms". There is no isDebug check here, so the text is set even
     * while the table is hidden; Locale.US keeps the digits ASCII.
     */
    public void updateLoadCost(long time) {
        mLoadCost.setText(String.format(Locale.US, "%d ms", time));
    }

    public void updateSeekCost(long time) {
        mSeekCost.setText(String.format(Locale.US, "%d ms", time));
    }
}
