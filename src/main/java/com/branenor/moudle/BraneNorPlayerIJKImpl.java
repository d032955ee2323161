/*
 * Plays media that a local download middleware serves over HTTP on the loopback address, through
 * one IjkMediaPlayer instance. Live media uses port 9997 and on-demand media uses port 9998.
 * playUrl starts the middleware download through the JNI wrapper and builds the local URL. When
 * the surface is ready, OnSurfacePrepared creates the player, and openVideo resets it, attaches
 * the surface, sets the source and prepares asynchronously. Player callbacks become numeric
 * messages on the notify handler, while middleware broadcasts and download failures go to the JNI
 * handler. The middleware can push a replacement URL through StateChanged, which reopens the
 * video. close stops the progress ticker and releases the player and download.
 */
package com.branenor.moudle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;

import com.dorravik.sports.BuildConfig;
import com.dorravik.sports.media.InfoHudViewHolder;
import com.dorravik.sports.utils.LogUtil;
import com.branenor.ukingmodule.ukingjnic;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedBmp;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 基于IjkMediaPlayer的播放器，数据由本地中间件下载服务提供（直播端口9997，点播端口9998）
 */
public class BraneNorPlayerIJKImpl extends VideoSource

{
    private static final String TAG = BraneNorPlayerIJKImpl.class.getSimpleName();
    /**
     * videoWidth 要播放的视频的宽
     * videoHeight 要播放的视频的高
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Holds the "what" code of the last error forwarded to the notify handler. onCompletion reads
     * it to hold back the end-of-playback message after error code -38 or MEDIA_ERROR_UNKNOWN. In
     * that case it resets the value to 0, so a later genuine completion is reported.
     */
    private int  errorFlag=0;
    /**
     * mContext 用于注册和注销中间件消息的广播接收器
     * mHudViewHolder 显示调试信息（加载耗时、拖动耗时）
     */
    private Context mContext;
    private InfoHudViewHolder mHudViewHolder;
    /**
     * mMediaPlayer 是一个用于播放音视频的类，他利用硬件解码功能解码数据，然后利用显示设备显示出来
     * mNotifyHandler 对mMediaPlayer控制 播放 以及状态改变的一个回调 可以用于更新UI
     */
    private IjkMediaPlayer mMediaPlayer;
    private Handler mNotifyHandler;
    private SeekBar mSukingProgress;

    /**
     * Built in the constructor from the SurfaceView, with this object as its owner. openVideo uses
     * it to attach its surface to the player, and it applies the video size and display ratio.
     */
    private VideoSink mvideoSink = null;

    /**
     * Result of the last middleware onDoWork or initDownloadModul call. It starts at 1 so that
     * errors are forwarded before any download is attempted. onError forwards errors only while
     * this value is greater than zero, so a zero or negative start result silences player errors.
     */
    private int StartdownLoadResult=1;
    private String mMediaCode = null; //用于存储下载的媒体code
    /**
     * Receives middleware-side events: integer codes parsed from broadcasts, and message 21010
     * when startJniDownload ends with a negative result.
     */
    private Handler knJniHander;

    /**
     * Full URL passed to setDataSource. playUrl builds it from the port and the media code, or
     * StateChanged replaces it wholesale with a URL the middleware sends.
     */
    private String mPlayUrl = null;
    /**
     * Raw media code last passed to playUrl, not the full URL. replay reuses it, and
     * releaseMediaPlayer passes it to onDestroy.
     */
    private String mLastPlayUrl = null;

    /**
     * Total milliseconds spent buffering, summed over each BUFFERING_START and BUFFERING_END pair.
     * It is reset only when playUrl receives a different media code.
     */
    private long mLastBufferingTime = 0;
    private long mChannelStartTime = 0;
    private int mBufferingCount = 0;
    /**
     * The gap between these two timestamps is shown in the HUD as load cost. For example, a start
     * of 1000 set in openVideo and an end of 1800 set in onPrepared show 800 ms.
     */
    private long mPrepareStartTime = 0;
    private long mPrepareEndTime = 0;
    /**
     * Measured from seekTo to onSeekComplete and shown in the HUD as seek cost.
     */
    private long mSeekStartTime = 0;
    private long mSeekEndTime = 0;

    /**
     * Selects the port (9997 or 9998) and the middleware type code (2 for live, 1 for on-demand).
     * It also limits the close-after-repeated-errors rule to on-demand playback. Each playUrl call
     * overwrites it.
     */
    private boolean mIsLive = false;

    //播放状态：1播放 2停止 3暂停
    private int mPlayerStatus = -1;
    /**
     * mPlayerStatus starts at -1, which matches none of these values, so the first stop, pause or
     * resume passes its status guard. openVideo sets STATUS_START as soon as prepareAsync is
     * issued, before playback has begun.
     */
    private static final int STATUS_START = 1;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_PAUSE = 3;

    private boolean mCloseWhenDestorySurface = true;
    private ITrackInfo mTrackInfo[] = null;

    /**
     * 下面是一些监听类 视频播放引擎的监听 以及如何对于他们的监听操作
     */
    /**************************************************************************/

    /**************************************************************************/

    /*
     显示图片字幕
     */
    private IMediaPlayer.OnTimedBmpListener m_OnTimedBmpListener = new IMediaPlayer.OnTimedBmpListener()
    {

        // A null timed bitmap clears the subtitle ImageView, and a non-null one shows its image.
        // Both cases do nothing when no display view was passed in, and the "subtitle" option is
        // enabled only when that view exists.
        @Override
        public void onTimedBmp(IMediaPlayer mp, IjkTimedBmp timedbmp)
        {
            if (timedbmp != null)
            {
                if (bmpsubtitleDisplay != null)
                    bmpsubtitleDisplay.setImageBitmap(timedbmp.getImg());
            }
            else
            {
                if (bmpsubtitleDisplay != null)
                    bmpsubtitleDisplay.setImageBitmap(null);
            }
        }
    };

    /**
     * Makes sure the receiver is unregistered at most once. close can run both from callers and
     * from onError, and Android throws IllegalArgumentException when a receiver that is not
     * registered is unregistered.
     */
    boolean isUnRegisterReceiver = false;
    /**
     * Callback for buffering progress; not used.
     */
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener()
    {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent)
        {
        }

    };

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener()
    {
        // Returning false from onError marks the error as unhandled, and the player then follows
        // it with a completion callback. The errorFlag check tells those error completions apart
        // from a real end of media. Nothing happens, and the flag is not reset, when no notify
        // handler is set.
        @Override
        public void onCompletion(IMediaPlayer mp)
        {
            LogUtil.d(TAG, "onCompletion()......");
            if (mNotifyHandler != null)
            {
                LogUtil.d(TAG, "点播播放结束");
                if(errorFlag != -38 && errorFlag !=IMediaPlayer.MEDIA_ERROR_UNKNOWN){
                    mNotifyHandler.sendEmptyMessage(61703); //播放结束
                    LogUtil.e(TAG,"Flag="+errorFlag);
                }else{
                    errorFlag=0;
                }
            }
        }
    };


    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     */
    IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener()
    {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den)
        {
            // Size changes are only logged here; the sink is sized once, in onPrepared.
            Log.v(TAG, "onVideoSizeChanged width=" + width + ", height=" + height);
        }

    };

    /**
     * Register a callback to be invoked when the media source is ready
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(IMediaPlayer mp)
        {
            // The one-second progress ticker starts here, even if the player is already gone.
            // playUrl stopped it earlier, so each new preparation restarts it.
            startNotify();
            LogUtil.d(TAG, "onPrepared()......");
            if (mMediaPlayer != null)
            {
                //记录准备耗时
                mPrepareEndTime = System.currentTimeMillis();
                if (mHudViewHolder != null)
                    mHudViewHolder.updateLoadCost(mPrepareEndTime - mPrepareStartTime);

                // Resizes the sink to the dimensions the player reports at preparation time.
                videoWidth = mMediaPlayer.getVideoWidth();
                videoHeight = mMediaPlayer.getVideoHeight();
                setPlayRatio(videoWidth, videoHeight, mIsLive);
                LogUtil.d(TAG, "videoWidth=" + videoWidth + " mPlayUrl:" + mPlayUrl);
                LogUtil.d(TAG, "videoHeight=" + videoHeight + " mPlayUrl:" + mPlayUrl);

                // Both live and on-demand post 61697 and then start playback by hand, because the
                // "start-on-prepared" option is 0.
                if (mIsLive)//直播
                {
                    if (mNotifyHandler != null)
                    {
                        mNotifyHandler.sendEmptyMessage(61697); //准备完成
                    }
                    mp.start();
                }
                else
                {
                    if (mNotifyHandler != null) {
                        mNotifyHandler.sendEmptyMessage(61697); //准备完成
                    }
                    mp.start();
                }
            }
            else
            {
                LogUtil.d(TAG, "mMediaPlayer = null");

            }
        }
    };


    /**
     * Counts errors since the media code last changed, because playUrl resets it only when the
     * code differs from the previous one. replay keeps the same code, so the count carries over.
     */
    int count = 0;

    private IMediaPlayer.OnErrorListener mErrorListener =

            new IMediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra)
                {
                    // Each call increments the count first. For on-demand playback the sixth error
                    // makes count greater than 5, and close then releases the player and
                    // unregisters the receiver; errors one to five only produce messages.
                    count++;
                    LogUtil.d(TAG, "onError()......what= " + what + " extra=" + extra
                            + " mPlayUrl:" + mPlayUrl);
                    // errorFlag is set only when the error is actually forwarded, so suppressed
                    // errors leave onCompletion's check unchanged.
                    if (mNotifyHandler != null && StartdownLoadResult > 0)
                    {
                        Message msg = mNotifyHandler.obtainMessage(61700, what, extra); //播放出错
                        errorFlag=what;
                        mNotifyHandler.sendMessage(msg);
                    }
                    if ((!mIsLive) && count > 5)
                        close();
                    // Returning false leaves the error unhandled, which leads to the completion
                    // callback described in onCompletion.
                    return false;
                }
            };



    /**
     * Timestamps of the latest buffering start and end. For example, a start at 5000 and an end at
     * 5300 add 300 ms to mLastBufferingTime.
     */
    long startBufTime = 0;
    long endBufTime = 0;

    private IMediaPlayer.OnInfoListener mInfoListener =

            new IMediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra)
                {
                    LogUtil.d(TAG, "onInfo()......what = " + what + " extra = " + extra + " mPlayUrl:" + mPlayUrl);
                    // Info codes without a case here are only logged, and the method always
                    // returns false.
                    switch (what)
                    {
                        // 61705 is sent only while a player exists, like the buffering messages;
                        // the not-seekable message is sent without that check.
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            LogUtil.d(TAG,
                                    ">>>>>>>>>UNKNOWN...MEDIA_INFO_VIDEO_RENDERING_START mPlayUrl:"
                                            + mPlayUrl);
                            if (mMediaPlayer != null)
                            {
                                if (mNotifyHandler != null)
                                {
                                    mNotifyHandler
                                            .sendEmptyMessage(61705); //开始渲染
                                }
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            LogUtil.d(TAG, "BAD_INTERLEAVING...");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            LogUtil.d(TAG, "NOT_SEEKABLE...");
                            // 不支持跳播
                            if (mNotifyHandler != null)
                            {
                                mNotifyHandler
                                        .sendEmptyMessage(61704);
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            startBufTime = System.currentTimeMillis();
                            if (mMediaPlayer != null)
                            {
                                if (mNotifyHandler != null)
                                {
                                    mNotifyHandler
                                            .sendEmptyMessage(61698); //开始缓冲
                                }
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            endBufTime = System.currentTimeMillis();
                            mLastBufferingTime = mLastBufferingTime + endBufTime - startBufTime;

                            if (mMediaPlayer != null)
                            {
                                if (mNotifyHandler != null)
                                {
                                    mNotifyHandler
                                            .sendEmptyMessage(61699); //缓冲结束
                                }
                            }
                            break;
                    }
                    return false;
                }
            };

    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener()
    {

        @Override
        public void onSeekComplete(IMediaPlayer mp)
        {
            //拖动完成
            LogUtil.d(TAG, "onSeekComplete()......");
            // The seek cost uses mSeekStartTime from the last seekTo, so it is only meaningful
            // when the seek was started through that method.
            if (mNotifyHandler != null)
            {
                mNotifyHandler.sendEmptyMessage(61701);
            }
            mSeekEndTime = System.currentTimeMillis();
            if (mHudViewHolder != null)
                mHudViewHolder.updateSeekCost(mSeekEndTime - mSeekStartTime);
        }
    };


    /**************************************************************************/

    public BraneNorPlayerIJKImpl(Context context, SurfaceView surfaceView, ImageView display,
                              Handler handler, SeekBar sukingProgress, Handler JniHander, boolean isLive)
    {
        mContext = context;
        mNotifyHandler = handler;
        knJniHander = JniHander;
        mSukingProgress = sukingProgress;
        // The sink gets this object as its owner; OnSurfacePrepared overrides the VideoSource hook
        // that creates and opens the player.
        mvideoSink = new SurfaceHolderVideoSink(context, surfaceView, this);
        mIsLive = isLive;
        LogUtil.e(TAG, "设置好了播放类型 ======================== mIsLive = " + mIsLive);
        // The state listener passed here is how middleware replies reach StateChanged.
        ukingjni_live = new PlayerJniImple(monStateChangeLisenser);
        bmpsubtitleDisplay = display;
        IntentFilter udpFilter = new IntentFilter("com.branenor.ukingmodule.udpmessage");
        // This registration must be balanced by close, which unregisters at most once through
        // isUnRegisterReceiver.
        context.registerReceiver(middlewareMsgReciever, udpFilter);
        // Initialises the middleware with the live type code 2 and port 9997 when the object is
        // built, whatever isLive is.
        ukingjni_live.onInit(2, 9997);
    }

    //释放播放器并注销中间件消息的广播接收器
    public void close()
    {
        LogUtil.d(TAG, "mediaplayer has close()......");
        // Everything except clearing mMediaCode depends on a notify handler. Without one, the
        // player is not released and the receiver stays registered.
        if (mNotifyHandler != null)
        {
            // The ticker is removed before the release, so it posts no progress for a player that
            // has been torn down.
            mNotifyHandler.removeCallbacks(mRunable);
            LogUtil.d(TAG, "mNotifyHandler.removeCallbacks(mRunable);");
            releaseMediaPlayer();
            if (!isUnRegisterReceiver)
            {
                mContext.unregisterReceiver(middlewareMsgReciever);
                isUnRegisterReceiver = true;
            }
        }
        mMediaCode = null;
    }

    //设置播放器参数
    private void SetMediaPlayerOptions(IjkMediaPlayer mPlayer, boolean bAudOut)
    {
        // A null player is ignored. Otherwise every option is applied, both when the player is
        // created and again in openVideo after reset, before prepareAsync.
        if (mPlayer == null)
            return;
        // Enables MediaCodec hardware decoding for HEVC, AVC, MPEG-2 and MPEG-4.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg2", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", 1);

        // The native log level is static, so it affects every player instance: info in debug
        // builds and silent otherwise.
        if (BuildConfig.isDebug)
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_INFO);
        else
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);


        // The format probe is limited to 100 * 1024 = 102400 bytes, the player buffer is capped at
        // the same size, and two frames are required before playback.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 100 * 1024);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 100 * 1024);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
        //自动重连
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        //硬件解码enable/disable
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        // Automatic rotation and resolution-change handling in MediaCodec are both turned off.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        //声音输出
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        // Renders the overlay as 32-bit RGB (RV32).
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        //关闭播放器丢帧
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);
        //准备完成后不自动开始播放
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        //关闭HTTP range检测
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        //不跳过环路滤波
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

        //使用字幕
        if (bmpsubtitleDisplay != null)
        {
            // Bitmap subtitles are decoded only when a view exists to show them, which matches the
            // null checks in onTimedBmp.
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);
        }
    }

    /**
     * Loads the native libraries once, releases any previous player, then creates a new one with
     * options, listeners and screen-on. An exception is only printed, which leaves mMediaPlayer as
     * it was when the exception was thrown; openVideo skips its work while the player is null.
     */
    private void createMediaPlayer()
    {
        LogUtil.d(TAG, "createMediaPlayer()......");

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        try
        {
            //如果不为空 则先前释放 如果为空 则进行创建
            if (mMediaPlayer != null)
            {
                // A plain release here does not call the middleware's onDestroy, unlike
                // releaseMediaPlayer, so the download keeps running across a re-creation.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mMediaPlayer = new IjkMediaPlayer();
            SetMediaPlayerOptions(mMediaPlayer, true);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnTimedBmpListener(m_OnTimedBmpListener);
            mMediaPlayer.setScreenOnWhilePlaying(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Called from onPrepared with the dimensions the player reports.
     */
    private void setPlayRatio(int width, int height, boolean isLive)
    {
        mvideoSink.setFixedSize(width, height, isLive);
    }

    public void setHudView(TableLayout tableLayout)
    {
        // Until this is called the HUD is null, and every use checks for that.
        mHudViewHolder = new InfoHudViewHolder(mContext, tableLayout);
    }

    public void setMediaPlayerRatio(VKPlayerRatio ratio)
    {
        mvideoSink.setMediaPlayerRatio(ratio);
    }

    public void playUrl(String videoUrl, boolean isLive, boolean origin)
    {
        mIsLive = isLive;
        LogUtil.d(TAG, "playUrl..." + videoUrl + " in.");
        if (mIsLive)
        {
            mPlayUrl = "http://127.0.0.1:9997/" + videoUrl;
        }
        else
        {
            mPlayUrl = "http://127.0.0.1:9998/" + videoUrl;
        }

        // Error, buffering count and buffering time reset only when the new code differs from the
        // last one; only the stored code is trimmed. On the first call the last code is null, so
        // nothing is reset.
        if (mLastPlayUrl != null && !mLastPlayUrl.trim().equals(videoUrl))
        {
            count = 0;

            mBufferingCount = 0;
            mLastBufferingTime = 0;
        }

        // The download is started before openVideo. If the surface is not ready yet, openVideo
        // returns early because no player exists, and OnSurfacePrepared opens the URL later.
        startJniDownload(videoUrl, isLive);
        mLastPlayUrl = videoUrl;

        openVideo();
        // The ticker stays off until onPrepared restarts it for the new source.
        stopNotify();
        LogUtil.d(TAG, "playUrl..." + videoUrl + " out.");
    }

    /**
     * Replays the last media code with the current live flag, and does nothing before the first
     * playUrl. Because the code is unchanged, the error count is not reset.
     */
    public void replay(boolean origin)
    {
        LogUtil.d(TAG, "replay()...... "+",mLastPlayUrl is:" + mLastPlayUrl);
        if (mLastPlayUrl != null)
        {
            playUrl(mLastPlayUrl, mIsLive, origin);
        }

    }

    public void stop(String code, boolean destroy)
    {
        // A null code makes the whole call a no-op, including the status change.
        if (code == null)
            return;

        // With destroy set, the middleware is told to drop the download, using type 2 for live and
        // 1 for on-demand.
        if(destroy)
        {
            if(mIsLive)
            {
                ukingjni_live.onDestroy(2, code);
            }
            else
            {
                ukingjni_live.onDestroy(1, code);
            }
        }



        // The status becomes STOP even when the player was not playing and was therefore not
        // stopped. After that, releaseMediaPlayer skips its own stop call.
        if (mPlayerStatus != BraneNorPlayerIJKImpl.STATUS_STOP)
        {
            LogUtil.d(TAG, "stop()......"+"code:"+code);
            if (mMediaPlayer != null)
            {
                if (mMediaPlayer.isPlaying())
                {
                    // The HUD is detached before stopping, so it no longer reads from this player.
                    if (mHudViewHolder != null)
                        mHudViewHolder.setMediaPlayer(null);
                    mMediaPlayer.stop();
                }
            }
            mPlayerStatus = BraneNorPlayerIJKImpl.STATUS_STOP;
        }
    }

    public void pause()
    {
        LogUtil.d(TAG, "pause()......");
        // Pauses only a player that is really playing and not already marked as paused; otherwise
        // the status is left unchanged.
        if (mMediaPlayer != null && mPlayerStatus != STATUS_PAUSE)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.pause();
                mPlayerStatus = BraneNorPlayerIJKImpl.STATUS_PAUSE;
            }
        }
    }


    public void resume()
    {
        LogUtil.d(TAG, "resume()......");
        // Because openVideo marks STATUS_START as soon as it prepares, a resume between openVideo
        // and any pause is ignored.
        if (mMediaPlayer != null && mPlayerStatus != STATUS_START)
        {
            if (!mMediaPlayer.isPlaying())
            {
                mMediaPlayer.start();
                mPlayerStatus = STATUS_START;
            }
        }
    }


    //每秒发送一次进度刷新消息
    private Runnable mRunable = new Runnable()
    {

        // Reposts itself every 1000 ms for as long as a notify handler exists, and only
        // removeCallbacks in stopNotify or close ends the chain. 61702 is sent only if at least
        // 1000 ms have passed since mSeekLastTime. For example, with the last send at 10000, a run
        // at 10995 sends nothing, and the next run at about 11995 sends.
        @Override
        public void run()
        {
            if (mNotifyHandler != null)
            {
                if (System.currentTimeMillis() - mSeekLastTime >= 1000)
                {
                    mSeekLastTime = System.currentTimeMillis();
                    Message msg = new Message();
                    msg.what = 61702;
                    mNotifyHandler.sendMessage(msg);
                }
                mNotifyHandler.postDelayed(mRunable, 1000);
            }
        }
    };

    private Runnable mPrepare = new Runnable()
    {
        @Override
        public void run()
        {
            if (mMediaPlayer != null)
            {

                if (!mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.start();
                }
            }
            if (mNotifyHandler != null)
                mNotifyHandler.sendEmptyMessage(61697);
        }
    };

    /**
     * Runs on every surface preparation. It re-creates the player and reopens the current URL, and
     * does nothing further while no URL has been set.
     */
    @Override
    void OnSurfacePrepared()
    {
        createMediaPlayer();
        openVideo();  //设置数据源并异步准备
    }

    private void openVideo()
    {
        LogUtil.d(TAG, "openVideo()......" + "mPlayUrl=" + mPlayUrl);

        // With no URL, sink or player there is nothing to open; playUrl or OnSurfacePrepared
        // triggers the open again later.
        if (mPlayUrl == null || mvideoSink == null || mMediaPlayer == null)
        {
            LogUtil.d(TAG, "mPlayUrl or mSurfaceHolder is null");
            return;
        }

        // Locks on this, the same monitor releaseMediaPlayer uses, so releasing cannot interleave
        // with reset, setDataSource and prepare.
        synchronized (this)
        {

            try
            {
                if (mMediaPlayer != null)
                {
                    // reset returns the player to its idle state, which setDataSource requires
                    // when a source was set before.
                    mMediaPlayer.reset();
                    //把Surface设置给MediaPlayer
                    mvideoSink.useAsSinkForPlayerSurface(mMediaPlayer);

                    //设置媒体源
                    mMediaPlayer.setDataSource(mPlayUrl);
                    SetMediaPlayerOptions(mMediaPlayer, true);
                    // Starts the load-cost timer just before prepareAsync; onPrepared records the
                    // end time.
                    mPrepareStartTime = System.currentTimeMillis();
                    //异步准备
                    mMediaPlayer.prepareAsync();
                    if (mHudViewHolder != null)
                    {
                        mHudViewHolder.setMediaPlayer(mMediaPlayer);
                    }

                    // The status is set once prepare has been issued, not when playback starts.
                    mPlayerStatus = STATUS_START;
                }
                else
                {

                    LogUtil.d(TAG, "mMediaPlayer is null");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    /**************************************************************************/
    private void releaseMediaPlayer()
    {
        LogUtil.d(TAG, "mediaplayer has releaseMediaPlayer()......" + "mPlayerStatus=" + mPlayerStatus);
        synchronized (this)
        {
            if (mMediaPlayer != null)
            {

                // Skips stop when the status is already STOP, for example after stop(), so a
                // stopped player is not stopped again.
                if (mPlayerStatus != STATUS_STOP)
                {
                    LogUtil.d(TAG, "mediaplayer has stop()......");
                    mMediaPlayer.stop();
                    mPlayerStatus = STATUS_STOP;
                }
            }

            if (mMediaPlayer != null)
            {
                LogUtil.d(TAG, "mediaplayer has release()......" + "mPlayerStatus=" + mPlayerStatus);
                // After the native release, the middleware is told to destroy the download, using
                // type 2 for live and 1 for on-demand.
                mMediaPlayer.release();

                // Uses the last raw media code, or an empty string when nothing has been played
                // yet.
                if (mLastPlayUrl != null)
                {
                    if(mIsLive) //直播，code=2
                    {
                        ukingjni_live.onDestroy(2, mLastPlayUrl);
                    }
                    else//点播 code=1
                    {
                        ukingjni_live.onDestroy(1, mLastPlayUrl);
                    }
                }
                else
                {
                    if(mIsLive) //直播，code=2
                    {
                        ukingjni_live.onDestroy(2, "");
                    }
                    else//点播 code=1
                    {
                        ukingjni_live.onDestroy(1, "");
                    }
                }


            }

            // Cleared so that the player getters and later calls see that no player exists.
            mMediaPlayer = null;
        }
    }


    /******************中间件消息处理***************************/
    BroadcastReceiver middlewareMsgReciever = new BroadcastReceiver()
    {

        // Parses the "udp_message" extra as an integer and forwards it as the "what" of a message
        // to the JNI handler. A missing or non-numeric extra throws NumberFormatException, which
        // leaves 0, and 0 is never forwarded. For example, "12" produces message 12.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.branenor.ukingmodule.udpmessage"))
            {
                String receiver_msg = intent.getStringExtra("udp_message");
                LogUtil.d(TAG, "播放器中间件发送过来的消息 ：receiver_msg = " + receiver_msg);
                int messageWhat = 0;
                try
                {
                    messageWhat = Integer.parseInt(receiver_msg);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                if (messageWhat != 0)
                {
                    Message msg = knJniHander.obtainMessage(messageWhat);
                    knJniHander.sendMessage(msg);
                }
            }
        }
    };

    private ukingjnic.onStateChangeLisenser monStateChangeLisenser = new ukingjnic.onStateChangeLisenser()
    {

        // Type 1 carries a replacement URL, types 4 and 5 are echoed back to the middleware, and
        // any other type is only logged.
        @Override
        public void StateChanged(int state_type, String message)
        {
            LogUtil.i(TAG, "############################得到中间件消息$$$$$$$$$$$$$$$$$$$$$$$$$$" + state_type + "msgContent:" + message);
            if (state_type == 1)
            {
                //中间件返回播放URL，格式为 CODE=...INFO=...
                int indexOfCode = message.indexOf("CODE=");
                int indexOfUrl = message.indexOf("INFO=");
                if (indexOfCode != -1 && indexOfUrl != -1)
                {
                    // Each offset skips the five characters of its marker. For example,
                    // "CODE=abcINFO=xyz" gives media code "abc" from positions 5 to 8 and play URL
                    // "xyz" from position 13. The media code is only logged.
                    String mediaCode = message.substring(indexOfCode + 5, indexOfUrl);
                    String playUrl = message.substring(indexOfUrl + 5);
                    LogUtil.i(TAG, "############################media_code:" + mediaCode + "play_url:" + playUrl + "$$$$$$$$$$$$$$$$$$$$$$$$$$" + state_type + "msgContent:" + message);
                    mPlayUrl=playUrl;
                    // Overwrites the loopback URL and restarts preparation on the existing player.
                    openVideo();
                }
                else
                {
                    LogUtil.i(TAG, "############################得到中间件消息,但是协议错误$$$$$$$$$$$$$$$$$$$$$$$$$$" + state_type + "msgContent:" + message);
                }
            }
            else if (state_type == 4)
            {


                // Sends a one-byte datagram containing "4" to port 9997 on loopback;
                // try-with-resources closes the socket even when sending fails.
                try (DatagramSocket dsocket = new DatagramSocket()) //创建DatagramSocket对象
                {
                    InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                    //创建将要发送的数据包,指定了目标IP地址，端口号
                    byte buf[] = "4".getBytes();
                    DatagramPacket dpacket = new DatagramPacket(buf, buf.length, serverAddress, 9997);
                    dsocket.send(dpacket);
                }
                catch (Exception e)

                {
                    e.printStackTrace();
                }

            }
            else if (state_type == 5)
            {

                // Same as type 4, but the payload is "5".
                try (DatagramSocket dsocket = new DatagramSocket()) //创建DatagramSocket对象
                {
                    InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
                    //创建将要发送的数据包,指定了目标IP地址，端口号
                    byte buf[] = "5".getBytes();
                    DatagramPacket dpacket = new DatagramPacket(buf, buf.length, serverAddress, 9997);
                    dsocket.send(dpacket);
                }
                catch (Exception e)

                {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Middleware wrapper shared by live and on-demand calls. Each call passes type code 2 for live
     * or 1 for on-demand, with port 9997 or 9998 respectively.
     */
    private PlayerJniInterface ukingjni_live;

    /**
     * Calls onDoWork first. On a negative result it initialises the download module and calls
     * onDoWork again: once for live, and up to two initialisation attempts for on-demand. For
     * example, on-demand onDoWork -1, init -1, init 0 and onDoWork 3 return 3 and send no failure
     * message. A final negative result sends 21010 to the JNI handler.
     */
    private int startJniDownload(String playUrl, boolean isLive)
    {
        long start_time = System.currentTimeMillis();
        LogUtil.d(TAG, "startJniDownload(String url)" + playUrl + " in." + "time:"+start_time);
        String mediaCode = playUrl;
        LogUtil.d(TAG, "mediaCode = " + mediaCode + ",mIsLive:" + mIsLive);
        if (mIsLive)
        {
            //livetype 1代表点播 2代表直播
            StartdownLoadResult = ukingjni_live.onDoWork(2, mediaCode);
            LogUtil.d(TAG, "StartdownLoadResult  -----> " + StartdownLoadResult);
            if (StartdownLoadResult < 0)
            {
                // Passes the debug flag to the module as 1 in debug builds and 0 otherwise.
                StartdownLoadResult = ukingjni_live.initDownloadModul(2, 9997, BuildConfig.isDebug ? 1 : 0);
                StartdownLoadResult = ukingjni_live.onDoWork(2, mediaCode);
                mMediaCode = mediaCode;
            }
        }
        else
        {
            StartdownLoadResult = ukingjni_live.onDoWork(1, mediaCode);
            LogUtil.d(TAG, "StartdownLoadResult  -----> " + StartdownLoadResult);
            if (StartdownLoadResult < 0)
            {
                //初始化失败时再试一次
                if ((StartdownLoadResult = ukingjni_live.initDownloadModul(1, 9998, BuildConfig.isDebug ? 1 : 0)) < 0)
                {
                    StartdownLoadResult = ukingjni_live.initDownloadModul(1, 9998, BuildConfig.isDebug ? 1 : 0);
                }
                StartdownLoadResult = ukingjni_live.onDoWork(1, mediaCode);
                mMediaCode = mediaCode;
            }
        }
        if (StartdownLoadResult < 0)
        {
            //下载启动失败
            Message msg = knJniHander.obtainMessage(21010);
            knJniHander.sendMessage(msg);
        }
        LogUtil.d(TAG, "startJniDownload(String url)" + playUrl + " out."+"start time:"+start_time +" end time:"+System.currentTimeMillis()+" status:"+mPlayerStatus);
        return StartdownLoadResult;
    }


    /**
     * Returns null before the surface is ready and after close.
     */
    public IjkMediaPlayer getMediaPlayer()
    {
        return mMediaPlayer;
    }

    /**
     * Posts the ticker immediately; its first run sends 61702 only if a second has passed since
     * the last progress message.
     */
    public void startNotify()
    {
        LogUtil.d(TAG, "startNotify()......");
        if (mNotifyHandler != null)
            mNotifyHandler.post(mRunable);

    }

    public void stopNotify()
    {
        LogUtil.d(TAG, "stopNotify()......");
        if (mNotifyHandler != null)
            mNotifyHandler.removeCallbacks(mRunable);
    }


    /**
     * Ignored without a player. It records the start time that onSeekComplete uses for the HUD
     * seek cost.
     */
    public void seekTo(long msec)
    {
        LogUtil.i(TAG, "seekTo " + msec);
        if (mMediaPlayer != null)
        {
            mSeekStartTime = System.currentTimeMillis();
            mMediaPlayer.seekTo(msec);
        }

    }

    /**
     * Set in the constructor. When null, the subtitle option is not enabled and timed bitmaps are
     * not shown.
     */
    private ImageView bmpsubtitleDisplay;


    /**
     * Time of the last progress message sent by the ticker, set first when the object is built.
     */
    long mSeekLastTime = System.currentTimeMillis();

}
