/*
 * Shows a string in a non-focusable dialog pinned to the top of the screen, 40 pixels down. The
 * constructor stores the content and calls initFloat, which inflates the notice layout, sets the
 * text and positions the window; setNoticeContent updates the text later. A handler dismisses the
 * dialog when it receives IN_CLOSE, and releaseFloat clears that handler's queue.
 */
package com.dorravik.mynatsclient.function.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorravik.mynatsclient.R$id;
import com.dorravik.mynatsclient.R$layout;

public class NoticeWindow extends Dialog {

    private             Context mContext = null;
    private TextView mTxt = null;
    private View mViewFloat;
    private String mContentString=null;
    private String padding = "";

    /** Dialog window manager. */
    private              WindowManager mWindowManager;

    /** Layout parameters. */
    private WindowManager.LayoutParams params;

    private boolean initFloat = false;
    private boolean isAdd = false;
    /** Handler handle events. */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IN_CLOSE:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * This is a constant variable, so the switch above can use it as a case label even though it
     * is declared later.
     */
    private final int IN_CLOSE = 6;


    public NoticeWindow(Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        mContentString = content;
        initFloat();
    }

    /**
     * Null or empty content replaces mContentString but leaves the displayed text unchanged.
     */
    public void setNoticeContent(String content)
    {
        mContentString = content;
        if(mContentString != null && mContentString.length() > 0) {
            mContentString += padding;
            if(mTxt != null) { mTxt.setText(mContentString); }
        }
    }

    /**
     * Must run before the dialog is shown, because it sets the content view; each call appends
     * padding to mContentString again.
     */
    public void initFloat() {

        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);

        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewFloat = inflater.inflate(R$layout.float_notice, null);
        setContentView(mViewFloat);

        mTxt = mViewFloat.findViewById(R$id.float_notice_content);
        mTxt.setSelected(true);
        if(mContentString != null) {
            mContentString += padding;
            mTxt.setText(mContentString);
        }
        // Makes the window not focusable, so the notice does not take key input from the app
        // behind it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.format = PixelFormat.RGBA_8888;
        lp.x = 0;
        // With TOP gravity, y is an offset in pixels down from the top edge.
        lp.y = 40;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.TOP);
    }

    /**
     * Removes pending messages, so a queued IN_CLOSE no longer dismisses the dialog.
     */
    public void releaseFloat() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
