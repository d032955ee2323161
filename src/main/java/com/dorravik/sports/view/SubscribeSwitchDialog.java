/*
 * A confirmation dialog about switching from one subscribed item to another. The title is built in
 * onCreate from both items. Each of the two buttons goes through one shared click handler. That
 * handler calls the listener registered through the chained setters, or dismisses the dialog if
 * none is registered. Listeners are read at click time, so they can be set before or after show().
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.bean.SubscribeItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscribeSwitchDialog extends Dialog {

    /**
     * Callback for one button. It receives the dialog, so the callback can dismiss it.
     */
    public interface DialogButtonListener {
        void onClick(Dialog dialog, View v);
    }

    private SubscribeItem mSubscribeItem;
    private SubscribeItem mSubScribeNewItem;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;

    /**
     * Both items are needed by onCreate, and a null item makes building the title throw.
     */
    public SubscribeSwitchDialog(Context context, int theme, SubscribeItem subItem, SubscribeItem newItem) {
        super(context, theme);
        mSubscribeItem = subItem;
        mSubScribeNewItem = newItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_sub_switch);
        View bg = findViewById(R.id.sub_switch_bg);
        // Alpha runs from 0 to 255, so 200 leaves the background about 78% opaque.
        bg.getBackground().setAlpha(200);
        TextView title = (TextView) findViewById(R.id.sub_switch_title);
        mPositiveBtn = (TextView) findViewById(R.id.sub_switch_ok);
        mNegativeBtn = (TextView) findViewById(R.id.sub_switch_cancel);
        // Gives the confirm button focus first, so a key press confirms the switch by default.
        mPositiveBtn.requestFocus();
        mPositiveBtn.setFocusable(true);
        mPositiveBtn.setOnClickListener(mDefaultBtnLsr);
        mNegativeBtn.setOnClickListener(mDefaultBtnLsr);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        String strFormat = getContext().getString(R.string.subscribe_switch);
        // The format string gets three arguments: the current item's name, its start time and the
        // new item's name. The start is passed to Date as epoch milliseconds and shown as 24-hour
        // local time, for example 21:05:00.
        String titleText = String.format(strFormat, mSubscribeItem.getName(), sdfTime.format(new Date(mSubscribeItem.getStart())), mSubScribeNewItem.getName());
        title.setText(titleText);
    }

    /**
     * Once a listener is registered it replaces the default dismiss. The listener must then
     * dismiss the dialog itself if it should close.
     */
    private View.OnClickListener mDefaultBtnLsr = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.sub_switch_ok) {
                if (mPositiveBtnListener != null) {
                    mPositiveBtnListener.onClick(SubscribeSwitchDialog.this, v);
                } else {
                    SubscribeSwitchDialog.this.dismiss();
                }
            } else if (v.getId() == R.id.sub_switch_cancel) {
                if (mNegativeBtnListener != null) {
                    mNegativeBtnListener.onClick(SubscribeSwitchDialog.this, v);
                } else {
                    SubscribeSwitchDialog.this.dismiss();
                }
            }
        }
    };

    private DialogButtonListener mPositiveBtnListener;
    private DialogButtonListener mNegativeBtnListener;

    /**
     * Returns this so that creation and both setters can be chained.
     */
    public SubscribeSwitchDialog setPositiveButtonListener(DialogButtonListener l) {
        mPositiveBtnListener = l;
        return this;
    }

    public SubscribeSwitchDialog setNegativeButtonListener(DialogButtonListener l) {
        mNegativeBtnListener = l;
        return this;
    }

}
