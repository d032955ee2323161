/*
 * A volume overlay dialog with an icon and a round progress bar. The constructor inflates the
 * layout and fixes the window's size, position and flags. After that, each onVolumeUpDown call
 * refreshes the bar and switches the icon between the mute and sound images.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;

public class VolumeWindows extends Dialog {
	private static final String TAG = VolumeWindows.class.getSimpleName();
	private View mViewVolumeFloat = null;
	ImageView center_image;
	RoundProgressBar center_progress;
	public VolumeWindows(Context context, int themeResId) {
		super(context, themeResId);
		initFloat();
	}
	/**
	 * The layout is inflated without a parent, so its root layout params are ignored. For that
	 * reason the window width and height are set explicitly below.
	 */
	private void initFloat() {
		LayoutInflater inflater = (LayoutInflater) StartApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewVolumeFloat = inflater.inflate(R.layout.voice, null);
		center_image=(ImageView)mViewVolumeFloat.findViewById(R.id.iv_voice);
		center_progress=(RoundProgressBar)mViewVolumeFloat.findViewById(R.id.pb_voice);
		setContentView(mViewVolumeFloat);
		// A non-focusable window lets key events keep reaching the window underneath while the
		// overlay is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// getDimension returns pixels as a float, and the int cast truncates the fraction.
		wl.width = (int) StartApplication.getApp().getResources().getDimension(R.dimen._285dp_in1080p);
		wl.height = (int) StartApplication.getApp().getResources().getDimension(R.dimen._284dp_in1080p);
		wl.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wl.format = PixelFormat.RGBA_8888;
        // Because the gravity is TOP, this y value pushes the window down from the top edge of the
        // screen.
        wl.y=(int) StartApplication.getApp().getResources().getDimension(R.dimen._40dp_in1080p);
		getWindow().setAttributes(wl);
		getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

	}
	/**
	 * The bar's maximum is fixed at 15, so a value of 7 fills 7 of 15 steps. A value of zero or
	 * below shows the mute icon.
	 */
	public void onVolumeUpDown(int currentSysVolumeValue){
		center_progress.setMax(15);
		center_progress.setProgress(currentSysVolumeValue);
		if(currentSysVolumeValue<=0){
			center_image.setImageResource(R.mipmap.mute_iocn);
		}else{
			center_image.setImageResource(R.mipmap.voice_icon);
		}
	}
}
