/*
 * Cancelable confirm dialog whose title comes from a string resource with the channel name filled
 * in. The layout is inflated in onCreate, on first show. The two text buttons share one listener
 * that routes by view id to the set callback or else dismisses. The listener setters store fields
 * that are read at click time, and they return this for chaining.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorravik.sports.R;

public class SubscribePlayDialog extends Dialog {
	private Context mContext = null;
    private TextView mPositiveBtn;
    private DialogButtonListener mPositiveBtnListener;
    private TextView mNegativeBtn;
    private DialogButtonListener mNegativeBtnListener;
    private String mChannelName;

    public SubscribePlayDialog(Context activity, int theme, String chnName) {
        super(activity, theme);
        mChannelName = chnName;
        mContext = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_sub_play);
        View bg = findViewById(R.id.sub_play_bg);
        // Alpha 200 of 255 makes the background about 78% opaque; the layout must give this view a
        // background.
        bg.getBackground().setAlpha(200);
        TextView textView= (TextView) findViewById(R.id.sub_play_title);
        // The channel name is passed as the format argument of the title string.
        textView.setText(mContext.getString(R.string.subscribe_due, mChannelName));
        mPositiveBtn = (TextView) findViewById(R.id.sub_play_ok);
        mNegativeBtn = (TextView) findViewById(R.id.sub_play_cancel);
        // The confirm button gets initial focus.
        mPositiveBtn.requestFocus();
        mPositiveBtn.setFocusable(true);
        mPositiveBtn.setOnClickListener(mDefaultBtnLsr);
        mNegativeBtn.setOnClickListener(mDefaultBtnLsr);
    }

    public SubscribePlayDialog setPositiveButtonListener(DialogButtonListener l) {
        this.mPositiveBtnListener = l;
        return this;
    }

    public SubscribePlayDialog setNegativeButtonListener(DialogButtonListener l) {
        this.mNegativeBtnListener = l;
        return this;
    }

    /**
     * With no callback set, either button just closes the dialog; a set callback replaces that
     * default and must dismiss the dialog itself.
     */
    private View.OnClickListener mDefaultBtnLsr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sub_play_ok) {
                if (mPositiveBtnListener != null) {
                    mPositiveBtnListener.onClick(SubscribePlayDialog.this, v);
                } else {
                    dismiss();
                }
            } else if (v.getId() == R.id.sub_play_cancel) {
                if (mNegativeBtnListener != null) {
                    mNegativeBtnListener.onClick(SubscribePlayDialog.this, v);
                } else {
                    dismiss();
                }
            }
        }
    };

    public interface DialogButtonListener {
        void onClick(Dialog dialog, View view);
    }
}
