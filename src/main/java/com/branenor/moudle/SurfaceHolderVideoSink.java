/*
 * Shows IjkMediaPlayer video in a SurfaceView and sizes the view and its buffer according to the
 * chosen VKPlayerRatio. The constructor registers this object as the holder's callback. When the
 * surface is created, surfaceCreated stores the holder and tells the VideoSource, which can then
 * hand the holder to the player through useAsSinkForPlayerSurface. setFixedSize runs once the
 * video size is known and sets two things: the view's layout size from its current on-screen size,
 * and the buffer size from the screen size.
 */
package com.branenor.moudle;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorravik.sports.utils.LogUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

class SurfaceHolderVideoSink extends VideoSink implements SurfaceHolder.Callback
{
    private static final String TAG = SurfaceHolderVideoSink.class.getSimpleName();

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * The source that is notified when the surface becomes ready to use.
	 */
	private VideoSource mSource;
	
	SurfaceHolderVideoSink(Context context, SurfaceView surfaceView, VideoSource source)
	{
		super(context);
		this.mSurfaceView = surfaceView;
		this.mSource = source;
		
		this.mSurfaceHolder = surfaceView.getHolder();
        // Registering here means that surfaceCreated, and so the source notification, fires once
        // the view's surface exists.
        this.mSurfaceHolder.addCallback(this);
        this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

    @Override
    void setFixedSize(int videoWidth, int videoHeight, boolean isLivePlay)
    {
        // The buffer first takes the raw video size. When playback is live or no ratio has been
        // set, this is the final size.
        mSurfaceHolder.setFixedSize(videoWidth, videoHeight);

        if (!isLivePlay && playerRatio != null)
        {
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            // 屏幕宽度
            int screenWidth = wm.getDefaultDisplay().getWidth(); 
            // 屏幕高度
            int screenHeight = wm.getDefaultDisplay().getHeight();

            LogUtil.d(TAG, "video width:" + videoWidth + " height:" + videoHeight + " playerRatio:" + playerRatio);

            // DEFAULT and ORIGINAL follow the same aspect-preserving fit.
            if (playerRatio.equals(VKPlayerRatio.VKPlayer_DEFAULT)
                    || playerRatio.equals(VKPlayerRatio.VKPlayer_ORIGINAL))
            {
                if (videoWidth != 0 && videoHeight != 0)
                {
                    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                    int sw = mSurfaceView.getWidth();
                    int sh = mSurfaceView.getHeight();
                    // 等比例缩放
                    float max = Math.max((float) videoWidth / sw, (float) videoHeight / sh);
                    int scaledWidth = (int) Math.ceil(videoWidth / max);
                    int scaledHeight = (int) Math.ceil(videoHeight / max);

                    lp.width = scaledWidth;
                    lp.height = scaledHeight;
                    mSurfaceView.setLayoutParams(lp);

                    // The same fit, but measured against the full screen, sets the buffer size.
                    // The layout size set above is not affected.
                    max = Math.max((float) videoWidth / screenWidth, (float) videoHeight / screenHeight);
                    scaledWidth = (int) Math.ceil(videoWidth / max);
                    scaledHeight = (int) Math.ceil(videoHeight / max);
                    LogUtil.d(TAG, "mVideoWidth:" + scaledWidth + " mVideoHeight:" + scaledHeight);
                    mSurfaceView.getHolder().setFixedSize(scaledWidth, scaledHeight);
                }
            }
            else if (playerRatio.equals(VKPlayerRatio.VKPlayer_4_3))
            {
                if (videoWidth != 0 && videoHeight != 0)
                {
                    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                    int sw = mSurfaceView.getWidth();
                    int sh = mSurfaceView.getHeight();

                    // Fits 4:3 inside the view using integer maths. For example, a 1080x600 view
                    // gives 810 >= 600, so the layout becomes 800x600. A narrower view instead
                    // keeps its width and uses 3/4 of it as the height.
                    if(sw * 3 / 4 >= sh)
                    {
                        lp.width = sh * 4 / 3;
                        lp.height = sh;
                    }
                    else 
                    {
                        lp.width = sw;
                        lp.height = sw * 3 / 4;
                    }
                    mSurfaceView.setLayoutParams(lp);

                    if(screenWidth * 3 / 4 >= screenHeight)
                    {
                        // The parameters are reused here to hold the 4:3 buffer size computed from
                        // the screen. The real video size no longer matters once both dimensions
                        // are non-zero.
                        videoWidth = screenHeight * 4 / 3;
                        videoHeight = screenHeight;
                    }
                    else 
                    {
                        videoWidth = screenWidth;
                        videoHeight = screenWidth * 3 / 4;
                    }

                    LogUtil.d(TAG, "mVideoWidth:" + videoWidth + " mVideoHeight:" + videoHeight);
                    mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                }
            }
            else if (playerRatio.equals(VKPlayerRatio.VKPlayer_16_9))
            {
                if (videoWidth != 0 && videoHeight != 0)
                {
                    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                    int sw = mSurfaceView.getWidth();
                    int sh = mSurfaceView.getHeight();

                    // Same as the 4:3 branch with 16:9. For example, a 1080x600 view gives 607 >=
                    // 600, so the layout becomes 1066x600 after integer division.
                    if(sw * 9 / 16 >= sh)
                    {
                        lp.width = sh * 16 / 9;
                        lp.height = sh;
                    }
                    else 
                    {
                        lp.width = sw;
                        lp.height = sw * 9 / 16;
                    }
                    mSurfaceView.setLayoutParams(lp);

                    if(screenWidth * 9 / 16 >= screenHeight)
                    {
                        videoWidth = screenHeight * 16 / 9;
                        videoHeight = screenHeight;
                    }
                    else 
                    {
                        videoWidth = screenWidth;
                        videoHeight = screenWidth * 9 / 16;
                    }

                    LogUtil.d(TAG, "mVideoWidth:" + videoWidth + " mVideoHeight:" + videoHeight);
                    mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                }
            }

            mSurfaceView.invalidate();
        }
    }

    @Override
	void useAsSinkForPlayerSurface(IjkMediaPlayer mediaPlayer)
	{
		// Passes the most recently stored holder, so this should run after surfaceCreated has
		// fired.
		mediaPlayer.setDisplay(this.mSurfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Keeps the holder that the callback delivered, so later size changes and the player both
		// use it.
		this.mSurfaceHolder = holder;
		LogUtil.d(TAG, "surfaceChanged()......width:" + width + " height:" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		this.mSurfaceHolder = holder;
		LogUtil.d(TAG, "surfaceCreated()......" + this.mSurfaceHolder);
		// Tells the source that the surface exists, so it can attach the player now.
		mSource.OnSurfacePrepared();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
