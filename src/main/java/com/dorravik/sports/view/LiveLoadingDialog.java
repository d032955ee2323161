/*
 * Shows a non-focusable loading dialog whose two dot images swap red and white backgrounds once a
 * second. A Runnable on a handler does the swap and reposts itself. The constructor, show and
 * dismiss manage that single pending callback.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;

public class LiveLoadingDialog extends Dialog {

    private TextView tv_loading;
    private ImageView white_img;
    private ImageView red_img;
    /**
     * Built at field initialisation, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    private Handler handler = new Handler();
    /**
     * Counts ticks, and its parity picks which image is red: the first tick makes it 1, which is
     * odd, so red_img is red; at 2 the colours swap.
     */
    private int current = 0;
    private Runnable refreshing = new Runnable() {

        @Override
        public void run() {
        	current++;
        	if(current%2==0){
        		white_img.setBackground(getContext().getResources().getDrawable(R.drawable.red_cir));
            	red_img.setBackground(getContext().getResources().getDrawable(R.drawable.white_cir));
        	}else{
        		white_img.setBackground(getContext().getResources().getDrawable(R.drawable.white_cir));
            	red_img.setBackground(getContext().getResources().getDrawable(R.drawable.red_cir));
        	}
        	// Reposting keeps the loop going until removeCallbacks in show or dismiss clears it.
        	handler.postDelayed(refreshing, 1000);
        }

    };

    public LiveLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.live_loading_dialog, null);
        tv_loading = (TextView) view.findViewById(R.id.live_loading_tv);
        white_img = (ImageView) view.findViewById(R.id.live_loading_white);
        red_img = (ImageView) view.findViewById(R.id.live_loading_red);
        setContentView(view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Starts the loop at construction, before any show.
        handler.post(refreshing);
    }

    @Override
    public void show() {
        // A shown dialog runs one loop: a loop still pending is replaced, one stopped by dismiss
        // starts again.
        handler.removeCallbacks(refreshing);
        handler.post(refreshing);
        super.show();
    }

    @Override
    public void dismiss() {
        // Stops the loop before the window goes away, so it no longer holds the dialog.
        handler.removeCallbacks(refreshing);
        super.dismiss();
    }
    
}
