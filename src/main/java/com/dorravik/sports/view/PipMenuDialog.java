/*
 * Cancelable menu dialog anchored at the bottom right of the screen with three text entries. All
 * three share the listener passed to the constructor, so the caller tells them apart by view id.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;

public class PipMenuDialog extends Dialog{
    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public PipMenuDialog(Context activity, int theme,View.OnClickListener l) {
        super(activity, theme);
        mOnClickListener = l;
        mContext = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_pip_menu);

        findViewById(R.id.pip_menu);
        // BOTTOM|RIGHT gravity makes x and y offsets inward from the right and bottom edges,
        // converted from dimension resources to pixels.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = (int) StartApplication.getApp().getResources().getDimension(R.dimen._60dp_in1080p);
        layoutParams.y= (int) StartApplication.getApp().getResources().getDimension(R.dimen._565dp_in1080p);
        getWindow().setAttributes(layoutParams);

        TextView pip_close = (TextView)findViewById(R.id.pip_close);
        // The listener is used as given; the dialog itself does not dismiss on a click.
        pip_close.setOnClickListener(mOnClickListener);
        TextView pip_switch = (TextView)findViewById(R.id.pip_switch);
        pip_switch.setOnClickListener(mOnClickListener);
        TextView pip_add = (TextView)findViewById(R.id.pip_add);
        pip_add.setOnClickListener(mOnClickListener);
        // Focus starts on the add entry instead of close or switch.
        pip_add.requestFocus();
    }
}
