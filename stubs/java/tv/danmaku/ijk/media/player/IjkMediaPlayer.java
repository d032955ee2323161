/*
 * Stand-in for ijkplayer's IjkMediaPlayer, which no registry serves: a renderer that decodes and
 * fetches nothing. It keeps the player's state and reports to its listeners on the main looper:
 * prepareAsync() reports prepared; the first start() after it reports the first frame; the
 * position runs with the uptime clock while started, up to a nominal length of one hour, where it
 * reports completion; seekTo() moves the position and reports buffering, seek complete and
 * buffering end, as a network stream does.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_SILENT = 8;

    public static final int SDL_FCC_RV32 = 0x32335652;

    /** Nominal length of every source, in ms. */
    private static final long DURATION = 60 * 60 * 1000;
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mDataSource;
    private boolean mPrepared;
    private boolean mRendered;
    private boolean mPlaying;
    /** The position at mStartTime while playing, else the position itself. */
    private long mPosition;
    private long mStartTime;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = DURATION;
            mPlaying = false;
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    /** There is no native library to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_setLogLevel(int level) {
    }

    /** Nothing is decoded, so the options change nothing. */
    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** No buffering percent, size change, error or subtitle is ever reported. */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnTimedBmpListener(OnTimedBmpListener listener) {
    }

    /** Nothing is drawn or heard. */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setDisplay(SurfaceHolder sh) {
    }

    public void setAudioStreamType(int streamtype) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void prepareAsync() {
        if (mDataSource == null)
            throw new IllegalStateException("no data source");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying)
            return;
        if (mPosition >= DURATION)
            mPosition = 0;
        mStartTime = SystemClock.uptimeMillis();
        mPlaying = true;
        mHandler.postDelayed(mCompletion, DURATION - mPosition);
        if (!mRendered) {
            mRendered = true;
            postInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    public void stop() {
        pause();
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        stop();
        mDataSource = null;
        mRendered = false;
        mPosition = 0;
    }

    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnInfoListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(long msec) {
        mPosition = Math.max(0, Math.min(msec, DURATION));
        if (mPlaying) {
            mStartTime = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletion);
            mHandler.postDelayed(mCompletion, DURATION - mPosition);
        }
        postInfo(MEDIA_INFO_BUFFERING_START);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
        postInfo(MEDIA_INFO_BUFFERING_END);
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying)
            return mPosition;
        return Math.min(DURATION, mPosition + SystemClock.uptimeMillis() - mStartTime);
    }

    @Override
    public long getDuration() {
        return mPrepared ? DURATION : 0;
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? VIDEO_HEIGHT : 0;
    }

    private void postInfo(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
            }
        });
    }
}
