/*
 * Shows a non-focusable loading dialog with a looping frame animation. The constructor inflates
 * the view, sizes and places the window using dimension resources and starts the animation;
 * dismiss stops it.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;

public class LiveLoadingDialog1 extends Dialog {

    private TextView tv_loading;
    private AnimationDrawable animationDrawable;

    public LiveLoadingDialog1(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.live_loading_dialog1, null);
        tv_loading = (TextView) view.findViewById(R.id.live_loading_tv);
        ImageView iv_loading = (ImageView) view.findViewById(R.id.live_loading_img);
        iv_loading.setBackgroundResource(R.drawable.loading);
        // The cast holds only if the loading drawable is an animation list; it is read back from
        // the view after being set as its background.
        animationDrawable = (AnimationDrawable) iv_loading.getBackground();
        // Not one-shot, so the frames repeat until stop is called in dismiss.
        animationDrawable.setOneShot(false);
        setContentView(view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // 获取WindowManager.LayoutParams对象
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sizes and offsets are dimension resources converted to pixels and truncated to int.
        layoutParams.width = (int) StartApplication.getApp().getResources().getDimension(R.dimen._285dp_in1080p);
        layoutParams.height = (int) StartApplication.getApp().getResources().getDimension(R.dimen._284dp_in1080p);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = (int) StartApplication.getApp().getResources().getDimension(R.dimen._67dp_in1080p);
        layoutParams.y = (int) StartApplication.getApp().getResources().getDimension(R.dimen._952dp_in1080p);
        getWindow().setAttributes(layoutParams);
        // This call replaces the BOTTOM|LEFT gravity set above, so x and y end up as offsets from
        // the top centre.
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        animationDrawable.start();
    }

    @Override
    public void dismiss() {
        animationDrawable.stop();
        super.dismiss();
    }
}
