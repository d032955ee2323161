/*
 * Base class for the objects that receive video output. It holds the context and the ratio mode,
 * and subclasses size the surface and attach it to the player.
 */
package com.branenor.moudle;

import android.content.Context;
import android.widget.VideoView;

import com.dorravik.sports.utils.LogUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

abstract class VideoSink {
    protected static final String TAG = VideoView.class.getSimpleName();
    
	protected Context mContext;
	/**
	 * Stays null until setMediaPlayerRatio is called. The surface sink skips its layout resizing
	 * while it is null.
	 */
	protected VKPlayerRatio playerRatio;
	
	VideoSink(Context context){
		mContext=context;
		LogUtil.d(TAG, "VideoSink is constructed......");
	}
	
	public void setMediaPlayerRatio(VKPlayerRatio playerRatio){
		this.playerRatio= playerRatio;
	}
	
	abstract void setFixedSize(int videoWidth, int videoHeight, boolean isLivePlay);
	abstract void useAsSinkForPlayerSurface(IjkMediaPlayer player);
	
}
