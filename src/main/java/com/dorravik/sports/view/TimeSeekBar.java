package com.dorravik.sports.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The programme bar of the info bar. Its text is the wall-clock time of the position: the
 * programme's start plus progress/max of its duration (both in ms).
 */
public class TimeSeekBar extends NumberSeekBar {
    private final SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss");
    private long mStart = 0;
    private long mDuration = 0;

    public TimeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setStart(long start) {
        mStart = start;
        invalidate();
    }

    public void setDuration(long duration) {
        mDuration = duration;
        invalidate();
    }

    @Override
    protected String getText() {
        long offset = getMax() > 0 ? (long) ((double) getProgress() / getMax() * mDuration) : 0;
        return mFormat.format(new Date(mStart + offset));
    }
}
