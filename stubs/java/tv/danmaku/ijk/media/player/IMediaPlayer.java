/*
 * Stand-in for ijkplayer's IMediaPlayer, which no registry serves: only the constants, members and
 * listeners that the app uses. IjkMediaPlayer in this folder implements it.
 */
package tv.danmaku.ijk.media.player;

/**
 * Declares only start and four getters, unlike ijkplayer's IMediaPlayer, which also declares
 * pause, seekTo, prepareAsync and listener setters; those exist here only on IjkMediaPlayer.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_BAD_INTERLEAVING = 800;
    int MEDIA_INFO_NOT_SEEKABLE = 801;

    int MEDIA_ERROR_UNKNOWN = 1;

    void start();

    int getVideoWidth();

    int getVideoHeight();

    long getCurrentPosition();

    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnTimedBmpListener {
        void onTimedBmp(IMediaPlayer mp, IjkTimedBmp timedbmp);
    }
}
