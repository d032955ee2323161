/*
 * Draws a label above the thumb of a SeekBar, by default the progress as a whole percentage, and
 * makes room for it by enlarging the top padding. The label shows when either the text flag or the
 * pause flag is set, and each setter redraws. A subclass changes the label by overriding getText.
 */
package com.dorravik.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar that writes its position above the thumb, as a percentage here, while the text is
 * visible or playback is paused. The bar keeps room for the text above it.
 */
public class NumberSeekBar extends SeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTopPadding;
    private boolean mTextVisible = false;
    private boolean mPause = false;

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's own top padding is kept, so each setTextSize adds the line height to it
        // instead of stacking onto an earlier increase.
        mTopPadding = getPaddingTop();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /**
     * The size in sp.
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        setPadding(getPaddingLeft(), mTopPadding + (int) Math.ceil(mPaint.getFontSpacing()),
                getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setTextVisiable(boolean visible) {
        mTextVisible = visible;
        invalidate();
    }

    public void setPause(boolean pause) {
        mPause = pause;
        invalidate();
    }

    protected String getText() {
        // The percentage truncates: progress 333 of max 1000 gives 33%. A zero max gives 0%
        // instead of dividing by zero.
        return getMax() > 0 ? (getProgress() * 100 / getMax()) + "%" : "0%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mTextVisible && !mPause) {
            return;
        }
        String text = getText();
        float x = getWidth() / 2f;
        Drawable thumb = getThumb();
        if (thumb != null) {
            // The thumb's bounds are relative to the track, so the left padding minus the thumb
            // offset is added back to get the thumb's centre in view coordinates.
            x = getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
        }
        float half = mPaint.measureText(text) / 2;
        // The label stays inside the view: a 40 px label is centred no nearer than 20 px to either
        // edge.
        x = Math.max(half, Math.min(getWidth() - half, x));
        // The baseline lies one ascent below the original top padding, so the text fills the strip
        // that setTextSize reserved.
        canvas.drawText(text, x, mTopPadding - mPaint.ascent(), mPaint);
    }
}
