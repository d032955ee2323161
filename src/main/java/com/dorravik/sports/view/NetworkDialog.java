/*
 * Cancelable two-button dialog whose layout is inflated in onCreate, on first show. Both buttons
 * share one click listener that routes by view id to the matching callback, or simply dismisses
 * when none is set. Listeners are kept in fields and read at click time, so they can be set before
 * or after show.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorravik.sports.R;

public class NetworkDialog extends Dialog {

    private Button mPositiveBtn;
    private DialogButtonListener mPositiveBtnListener;
    private Button mNegativeBtn;
    private DialogButtonListener mNegativeBtnListener;

    public NetworkDialog(Context activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.network_dialog);

        mPositiveBtn = (Button) findViewById(R.id.setting);
        mNegativeBtn = (Button) findViewById(R.id.exit);
        // The positive button takes initial focus, so pressing select right away triggers it.
        mPositiveBtn.requestFocus();
        mPositiveBtn.setFocusable(true);
        mPositiveBtn.setOnClickListener(mDefaultBtnLsr);
        mNegativeBtn.setOnClickListener(mDefaultBtnLsr);
    }

    /**
     * Returns this so both setters can be chained; a callback that is set replaces the default
     * dismiss and must close the dialog itself if needed.
     */
    public NetworkDialog setPositiveButtonListener(DialogButtonListener l) {
        this.mPositiveBtnListener = l;
        return this;
    }

    public NetworkDialog setNegativeButtonListener(DialogButtonListener l) {
        this.mNegativeBtnListener = l;
        return this;
    }

    private View.OnClickListener mDefaultBtnLsr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.setting) {
                if (mPositiveBtnListener != null) {
                    mPositiveBtnListener.onClick(NetworkDialog.this, v);
                } else {
                    dismiss();
                }
            } else if (v.getId() == R.id.exit) {
                if (mNegativeBtnListener != null) {
                    mNegativeBtnListener.onClick(NetworkDialog.this, v);
                } else {
                    dismiss();
                }
            }
        }
    };

    /**
     * Receives the dialog and the clicked button.
     */
    public interface DialogButtonListener {
        void onClick(Dialog dialog, View view);
    }
}
