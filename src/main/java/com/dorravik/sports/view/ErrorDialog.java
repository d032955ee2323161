/*
 * Shows a cancelable dialog displaying the message given to the constructor; the text is set in
 * onCreate, when the dialog is first created.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorravik.sports.R;

public class ErrorDialog extends Dialog{
    private String mErrorMsg;
    private TextView mErrorMsgTextView;

    public ErrorDialog(Context activity, int theme, String msg) {
        super(activity, theme);
        mErrorMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_error);
        View bg = findViewById(R.id.dialog_error);
        // Alpha 200 of 255 makes the background about 78% opaque; the layout must give this view a
        // background.
        bg.getBackground().setAlpha(200);
        mErrorMsgTextView = (TextView) bg.findViewById(R.id.dialog_error_text);
        mErrorMsgTextView.setText(mErrorMsg);
    }
}
