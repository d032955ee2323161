/*
 * Plays a channel's programme-guide entries full screen, one after another, driven by
 * remote-control keys. onCreate reads the channel, the entry list and the start index from the
 * intent, builds the views and the player, then calls startPlay. Player events arrive on
 * mPlayHander as numeric codes. They drive the loading dialog, the progress display, the seek
 * after prepare, reloads after errors, and moving to the next entry. mHandler carries the delayed
 * seek, the volume-window messages and the exit-flag reset. key_state is shared by the key
 * handlers and the player callback, and decides whether playback or the user's seek owns the seek
 * bar.
 */
package com.dorravik.sports.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseActivity;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.service.FloatService;
import com.dorravik.sports.utils.ImageLoaderUtil;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.NetSpeedUtil;
import com.dorravik.sports.utils.ScreenMode;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.ErrorDialog;
import com.dorravik.sports.view.LiveLoadingDialog1;
import com.dorravik.sports.view.NumberSeekBar;
import com.dorravik.sports.view.RoundProgressBar;
import com.branenor.moudle.BraneNorPlayerIJKImpl;
import com.branenor.udppush.BraneNorPlayerMessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle calls pair up: onResume resumes the player and registers the speed receiver, onPause
 * unregisters it, and onStop pauses the player. onDestroy stops the player, the services and every
 * handler before returning the current entry index through setResult.
 */
public class EpgPlayActivity extends BaseActivity {
    private static final String TAG = EpgPlayActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the info bar hides itself, counted from the last showInfoBar or
     * delayHideInfoBar call, so 10 seconds.
     */
    private static int INFO_BAR_HIDE_DURATION = 10000;
    private ConstraintLayout mInfoBar;
    private SurfaceView mVideoView;
    ImageView iv_mute_voice;
    private ImageView mPlayIcon;
    private ImageView iv_play_control;
    private TextView mSpeedTextView;
    private TextView mProgramNoTextView;
    private TextView mProgramNameTextView;
    private TextView mProgramDurationTextView;
    private TextView mProgramTimeTextView;
    private NumberSeekBar mProgramProgress;
    private ImageView mProgramIcon;
    private TextView mCurrentEpgTextView;
    private TextView mNextEpgTextView;
    private TableLayout mHudView;

    private ChBean mChannelBean;
    /**
     * Replaced in onCreate by the "epg_list" extra. Every play path checks mCurrentEpgPos against
     * its size before indexing.
     */
    private List<LiveEpg> mEpgList = new ArrayList<>();
    /**
     * Index of the entry now playing. It is also passed to setResult as the result code whenever
     * the activity ends.
     */
    private int mCurrentEpgPos = 0;
    private int mChannelNo = 0;
    private BraneNorPlayerIJKImpl mPlayer;
    /**
     * mDuration is the stream length in milliseconds once prepare completes, and both conversions
     * between seek-bar units and playback position scale by it. mElapseMsec is the position in
     * milliseconds to seek to right after prepare, where 0 means start from the beginning.
     */
    private long mDuration = 1, mElapseMsec = 0;
    /**
     * 3 means normal playback: run-time events update the bar and Enter may pause. 1 and 2 are set
     * while the left or right key is held, and 2 also while the seek after prepare runs. The
     * seek-complete event sets it back to 3.
     */
    private int key_state = 3;
    /**
     * Media code last handed to playUrl. The stop calls pass it back so the player stops that
     * stream.
     */
    private String mCurrentProgramCode = "";

    TextView mStatusInfoTextView;
    private LiveLoadingDialog1 mLoadingLayout;
    private ErrorDialog mErrorDlg;
    /**
     * Set by the first Back press while the info bar is hidden, and cleared two seconds later by
     * message 3 on mHandler.
     */
    private boolean exitFlag;//返回退出标志位
    //FloatService的view对象 音量框有关参数
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams params;
    private View mViewVolumeFloat = null;
    /**
     * True while mViewVolumeFloat is attached to the window manager. add2Window and clear2Window
     * check it, so the view is never added twice or removed while detached.
     */
    boolean isAdd = false;
    private int currentVolume;
    private int maxVolume;
    protected AudioManager audioManager = null;
    ImageView center_image;
    RoundProgressBar center_progress;
    private final int MSG_HIDE_INFO_BAR = 0;
    private final int MSG_SHOW_VOLUME = 34;
    private final int MSG_CLEAR_VOLUME = 35;
    private final int PLAYER_SEEK = 0x24;
    /**
     * Seek-bar units for a whole programme. It must match setMax(10000) in setSeekBarParams, since
     * both position conversions scale by it.
     */
    private float SeekBar_MAX = 10000;
    private NetSpeedUtil netSpeedUtil;
    /**
     * Created on the activity's thread. It handles the activity's own queued work: adding and
     * removing the volume view, sending a seek to the player, and clearing exitFlag (what 3).
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_VOLUME:
                    add2Window();
                    break;
                case MSG_CLEAR_VOLUME:
                    clear2Window();
                    break;
                case PLAYER_SEEK://seek only
                    if (mPlayer != null) {
                        LogUtil.d(TAG, "PLAYER_SEEK current:" + (int) msg.obj + " duration:" + mDuration);
                        // Turns seek-bar units into milliseconds. With mDuration 3,600,000 and
                        // progress 5000, mDuration / SeekBar_MAX is 360.0, so the player seeks to
                        // 1,800,000 ms, the halfway point.
                        mPlayer.seekTo((int) ((int) msg.obj * (mDuration / SeekBar_MAX)));
                    }
                    break;
                case 3:
                    // Ends the two-second window in which a second Back press exits.
                    exitFlag = false;
                    break;

            }
        }
    };

    /**
     * Makes the status line visible. This class never hides it; the run-time event clears it by
     * setting a blank string instead.
     */
    private void showStatusInfo(int resid) {
        mStatusInfoTextView.setText(resid);
        mStatusInfoTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Posted to mHandler by delayHideInfoBar.
     */
    private Runnable mDelayHideInfoBar = new Runnable() {

        @Override
        public void run() {
            hideInfoBar();
        }
    };
    /**
     * Receives the player's events as numeric message codes, noted on each case. Returning false
     * leaves the message unconsumed by this callback.
     */
    private Handler mPlayHander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 61701://seek end
                    // Ends a seek. It hides the fast-forward or rewind icon, restarts the hide
                    // timer and returns key_state to 3, so run-time ticks drive the bar again.
                    hidePlayControl();
                    delayHideInfoBar();
                    LogUtil.d(TAG, "seek 结束");
                    key_state = 3;
                    break;
                case 61704://can't seek
                    LogUtil.d(TAG, "不能seek");
                    break;
                case 61698://buffering
                    showBufferLoad();
                    break;

                case 61699://buffering end
                    hideBufferLoad();
                    break;

                case 61702://run time
                    // Periodic position tick. It is skipped unless key_state is 3, so the bar does
                    // not jump back under a seek the user is still making or one still running.
                    if (mPlayer != null && key_state == 3)
                        if (mPlayer.getMediaPlayer() != null && mPlayer.getMediaPlayer().isPlaying()) {
                            long position = mPlayer.getMediaPlayer().getCurrentPosition();
                            if (position > 0)
                                mProgramTimeTextView.setText(showTime(position / 1000));

                            if (mPlayer.getMediaPlayer().isPlaying()) {
                                // A blank status and a hidden buffering dialog on every playing
                                // tick clear whatever loading or error text came before.
                                showStatusInfo(R.string.blank);
                                hideBufferLoad();
                            }

                            if (mDuration == 0) {
                                mProgramProgress.setProgress(0);
                            } else {
                                // Maps milliseconds to seek-bar units. Position 900,000 of a
                                // 3,600,000 ms stream gives 900,000 × (10000 / 3,600,000) = 2500,
                                // a quarter of the bar.
                                mProgramProgress.setProgress((int) (position * (SeekBar_MAX / mDuration)));
                            }
                            if (mPlayer.getMediaPlayer().isPlaying()) hideDialog();
                        }
                    break;
                case 61703://play next
                    hideDialog();
                    // Advances only when a later entry exists. With three entries and
                    // mCurrentEpgPos 2 the test fails, so the activity finishes and returns 2 as
                    // its result code.
                    if (mEpgList != null && mEpgList.size() > 1 && mCurrentEpgPos < mEpgList.size() - 1 && mCurrentEpgPos >= 0) {
                        mCurrentEpgPos++;
                        nextPlay(mCurrentEpgPos);
                    } else {
                        setResult(mCurrentEpgPos);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    break;
                case 61700://play error
                    // Errors whose arg1 is -38 are ignored. Any other error shows the load-error
                    // status and reloads the same entry through replay.
                    if (msg.arg1 != -38) {
                        LogUtil.e(TAG, "----------play_error --------");
                        hideDialog();
                        showStatusInfo(R.string.film_load_error);
                        replay(mCurrentEpgPos);
                    }
                    break;
                case 61696://prepare
                    showStatusInfo(R.string.film_loading);
                    break;
                case 61697://prepare OK
                    hideDialog();
                    mProgramProgress.setEnabled(true);
                    showStatusInfo(R.string.film_load_ok);
                    if (mPlayer != null)
                        if (mPlayer.getMediaPlayer() != null) {
                            LogUtil.i(TAG, "playIndex == " + mCurrentEpgPos + "mElapseMsec = " + mElapseMsec);
                            // The real duration replaces the placeholder of 1 here. The bar, the
                            // total-time label and any start offset are all derived from it.
                            mDuration = mPlayer.getMediaPlayer().getDuration();
                            if (mDuration > 0) {
                                mProgramDurationTextView.setText(showTime(mDuration / 1000));
                                mProgramProgress.setProgress((int) (mElapseMsec * (SeekBar_MAX / mDuration)));
                                if (mElapseMsec > 0) {
                                    // A pending start offset is sought first. key_state 2 holds
                                    // off run-time updates until seek-complete (61701) sets it
                                    // back to 3.
                                    mPlayer.seekTo(mElapseMsec);
                                    key_state = 2;
                                } else {
                                    delayHideInfoBar();
                                    key_state = 3;
                                }
                            } else {
                                // A zero duration leaves nothing to scale the bar by, so the entry
                                // is reloaded.
                                Toast.makeText(EpgPlayActivity.this, "The total playing time is 0！", Toast.LENGTH_SHORT).show();
                                replay(mCurrentEpgPos);
                            }
                        }
                    break;
            }
            return false;
        }
    });

    //显示缓冲加载框
    private void showBufferLoad() {
        // Created lazily on the first buffering event and reused afterwards. show is skipped while
        // the dialog is already up, so repeated buffering events do not stack it.
        if (mLoadingLayout == null) {
            mLoadingLayout = new LiveLoadingDialog1(this, R.style.Exitdialog);
        }
        if (mLoadingLayout != null && !mLoadingLayout.isShowing()) {
            mLoadingLayout.show();
            LogUtil.d(TAG, "show load");
        }
    }

    //隐藏缓冲框
    private void hideBufferLoad() {
        if (mLoadingLayout != null && mLoadingLayout.isShowing()) {
            mLoadingLayout.dismiss();
            LogUtil.d(TAG, "hide load");
        }
    }

    private void ShowSpeed() {
        if (mSpeedTextView.getVisibility() == View.GONE) {
            mSpeedTextView.setVisibility(View.VISIBLE);
        }
    }

    private void HideSpeed() {
        if (mSpeedTextView.getVisibility() == View.VISIBLE) {
            mSpeedTextView.setVisibility(View.GONE);
        }
    }

    private void hideDialog() {
        if (mErrorDlg != null && mErrorDlg.isShowing())
            mErrorDlg.dismiss();
    }

    private void delayHideInfoBar() {
        // MSG_HIDE_INFO_BAR is 0, and a Runnable posted to a Handler is queued as a message with
        // what 0. This removal therefore drops any pending mDelayHideInfoBar, so each call
        // restarts the 10-second timer.
        mHandler.removeMessages(MSG_HIDE_INFO_BAR);
        mHandler.postDelayed(mDelayHideInfoBar, INFO_BAR_HIDE_DURATION);
    }

    private void showInfoBar() {
        if (mInfoBar.getVisibility() == View.GONE)
            mInfoBar.setVisibility(View.VISIBLE);
        // Focus returns to the seek bar so its key listener gets the next left or right press.
        mProgramProgress.requestFocus();
        ShowSpeed();
        delayHideInfoBar();
    }

    private void hideInfoBar() {
        if (mInfoBar.getVisibility() == View.VISIBLE) {
            mInfoBar.setVisibility(View.GONE);
        }
        HideSpeed();
        mProgramProgress.requestFocus();
    }

    private void updateInfoBar(int pos) {
        // Called for each new entry. The total-time label resets to 00:00:00 until prepare
        // supplies the duration. pos must be a valid index, which startPlay checks before calling.
        mProgramDurationTextView.setText(showTime(0));
        mCurrentEpgTextView.setText(mEpgList.get(pos).getEpg_title());
        if (pos + 1 < mEpgList.size()) {
            mNextEpgTextView.setText(mEpgList.get(pos + 1).getEpg_title());
        } else {
            // On the last entry there is no next title, so the label is cleared.
            mNextEpgTextView.setText("");
        }
    }


    public void setPlayStateIv(final int id, boolean bShow) {
        mPlayIcon.clearAnimation();
        mPlayIcon.setBackgroundResource(id);
        mPlayIcon.setAnimation(null);
        // The tag records the latest requested state. The delayed hide below reads it to decide
        // whether to run.
        mPlayIcon.setTag(bShow);
        // Showing fades the icon in at once. Hiding waits 1 s before it runs, and is dropped if
        // the icon was shown again in that time.
        if (bShow) {
            mPlayIcon.setVisibility(View.VISIBLE);
            mPlayIcon.animate().alpha(1f).setDuration(500).start();
        } else {
            mPlayIcon.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (Boolean.TRUE.equals(mPlayIcon.getTag())) {
                        return;
                    }
                    mPlayIcon.animate().alpha(0f).setDuration(500).start();
                    mPlayIcon.setVisibility(View.GONE);
                    mPlayIcon.setBackgroundResource(R.color.transparent);
                }
            }, 1000);
        }
    }

    /**
     * True while the pause icon is shown. The seek-bar listener uses it to ignore left and right
     * presses while playback is paused.
     */
    public boolean getPlayStateIv() {
        return (mPlayIcon.getVisibility() == View.VISIBLE);
    }

    public void showPlayControl(boolean speed) {
        // true shows the fast-forward image and false the rewind image. The seek-complete event
        // hides it again.
        if (speed) {
            iv_play_control.setImageResource(R.mipmap.play_fast);
        } else {
            iv_play_control.setImageResource(R.mipmap.play_back);
        }

        iv_play_control.setVisibility(View.VISIBLE);

    }

    public void hidePlayControl() {
        iv_play_control.setVisibility(View.GONE);
    }

    private void add2Window() {
        // Adds only when the view and its layout params exist. showVolumeToast1 builds both before
        // sending MSG_SHOW_VOLUME.
        if (!isAdd) {
            if (mWindowManager != null && mViewVolumeFloat != null && params != null) {
                mWindowManager.addView(mViewVolumeFloat, params);
                isAdd = true;
            }
        }
    }

    private void clear2Window() {
        if (isAdd) {
            if (mWindowManager != null && mViewVolumeFloat != null && params != null) {
                mWindowManager.removeView(mViewVolumeFloat);
                isAdd = false;
            }
        }
    }

    /**
     * On first use this builds a non-focusable overlay, placed at the top centre with a vertical
     * offset and inflated from the application context. Every call loads the music-stream volume
     * into the ring and swaps the icons when the volume is 0. It then shows the view at once and
     * schedules its removal in 2 s.
     */
    private void showVolumeToast1() {
        if (mViewVolumeFloat == null) {
            mWindowManager = (WindowManager) StartApplication.getApp().getSystemService(WINDOW_SERVICE);
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.width = (int) StartApplication.getApp().getResources().getDimension(R.dimen._285dp_in1080p);
            params.height = (int) StartApplication.getApp().getResources().getDimension(R.dimen._284dp_in1080p);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.format = PixelFormat.RGBA_8888;
            params.y = (int) StartApplication.getApp().getResources().getDimension(R.dimen._40dp_in1080p);
            mViewVolumeFloat = ((LayoutInflater) StartApplication.getApp().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice, null);
            center_image = mViewVolumeFloat.findViewById(R.id.iv_voice);
            center_progress = mViewVolumeFloat.findViewById(R.id.pb_voice);
            maxVolume = getMaxVolume();
            currentVolume = getCurrentVolume();
            center_progress.setMax(15);
            center_progress.setProgress(currentVolume);
            if (currentVolume <= 0) {
                center_image.setImageResource(R.mipmap.mute_iocn);
                iv_mute_voice.setVisibility(View.VISIBLE);
            } else {
                iv_mute_voice.setVisibility(View.GONE);
                center_image.setImageResource(R.mipmap.voice_icon);
            }

        } else {
            center_image = mViewVolumeFloat.findViewById(R.id.iv_voice);
            center_progress = mViewVolumeFloat.findViewById(R.id.pb_voice);
            maxVolume = getMaxVolume();
            currentVolume = getCurrentVolume();
            center_progress.setMax(15);
            center_progress.setProgress(currentVolume);
            if (currentVolume <= 0) {
                iv_mute_voice.setVisibility(View.VISIBLE);
                center_image.setImageResource(R.mipmap.mute_iocn);
            } else {
                iv_mute_voice.setVisibility(View.GONE);
                center_image.setImageResource(R.mipmap.voice_icon);
            }
        }
        if (currentVolume >= 0) {
            // The pending removal is dropped first, so repeated volume presses keep the view up
            // until 2 s after the last one.
            mHandler.removeMessages(MSG_CLEAR_VOLUME);
            mHandler.sendEmptyMessage(MSG_SHOW_VOLUME);
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_VOLUME, 2000);
        }
    }

    /**
     * 获取当前音量
     */
    private int getCurrentVolume() {
        // Reads the music stream, which is the one the volume keys adjust.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getMaxVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * time is in seconds. For 3725: minute = 62, hour = 1, second = 5, then minute becomes 2,
     * giving "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
     */
    public static String showTime(long time) {

        int minute = (int) time / 60;
        int hour = minute / 60;
        int second = (int) time % 60;
        minute %= 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);

    }

    private void setSeekBarParams() {

        mProgramProgress.setTextSize(20);// 设置字体大小
        mProgramProgress.setTextColor(Color.WHITE);// 设置字体颜色
        mProgramProgress.setMax(10000);// 设置最大值
        // Each key press moves the thumb 50 of 10000 units, 0.5% of the programme, which is 18
        // seconds on a one-hour stream.
        mProgramProgress.setKeyProgressIncrement(50);
        mProgramProgress.setTextVisiable(false);//设置是否显示中间的文字
    }


    private void initScreenMode() {
        ScreenMode.setScreenMode(1);
    }

    /**
     * Requires mPlayer, which initViews creates. The current stream is stopped and the media
     * player reset before the next playUrl. An out-of-range index leaves the player stopped with
     * nothing playing.
     */
    private void startPlay(int index) {
        LogUtil.e(TAG, "==========================>现在开始要播放啦,准备好!!!");
        if (mPlayer.getMediaPlayer() != null) {
            mPlayer.stop(mCurrentProgramCode, true);
            mPlayer.getMediaPlayer().reset();
        }
        // Clears any pause icon left from the previous entry.
        setPlayStateIv(R.color.transparent, false);

        LogUtil.e(TAG, "==========================>index=" + index);
        if (mEpgList != null && mEpgList.size() > 0) {
            if (index < mEpgList.size() && index >= 0) {
                LogUtil.e(TAG, "mVod.getTitle()=" + mEpgList.get(index).getEpg_title());
                mCurrentProgramCode = mEpgList.get(index).getMedia_code();
                mPlayer.playUrl(mCurrentProgramCode, false, false);
                updateInfoBar(index);
            }
        }

    }


    /**
     * Shows the info bar for the new entry, and starts it only when the player has a media player.
     */
    public void nextPlay(int index) {
        showInfoBar();

        if (mPlayer != null && mPlayer.getMediaPlayer() != null) {
            startPlay(index);
        }

    }

    /**
     * Reloads the entry at index after a play error or a zero duration, showing the buffering
     * dialog and the reloading status while it loads.
     */
    public void replay(int index) {
        showInfoBar();
        if (mPlayer != null && mPlayer.getMediaPlayer() != null) {
            restartPlay(index);
            showBufferLoad();
            showStatusInfo(R.string.film_reloading);
        }
    }

    /**
     * Same stop, reset and playUrl sequence as startPlay. The info-bar labels are left as they are
     * because the entry does not change.
     */
    private void restartPlay(int index) {
        if (mPlayer.getMediaPlayer() != null) {
            mPlayer.stop(mCurrentProgramCode, true);
            mPlayer.getMediaPlayer().reset();
        }
        setPlayStateIv(R.color.transparent, false);
        if (mEpgList != null && mEpgList.size() > 0) {
            if (index < mEpgList.size() && index >= 0) {
                LogUtil.d(TAG, "restartplay index=" + index + " link0.getMedia_code()  =  .... " + mEpgList.get(index).getMedia_code());
                mCurrentProgramCode = mEpgList.get(index).getMedia_code();
                mPlayer.playUrl(mCurrentProgramCode, false, false);
            }
        } else {
            LogUtil.d(TAG, "restartplay faied");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_play);

        // Extras are read before initViews, which fills the labels from mChannelBean and mEpgList.
        // A missing "epg_pos" starts at entry 0.
        mChannelBean = (ChBean) getIntent().getSerializableExtra("channel");
        mChannelNo = getIntent().getIntExtra("channel_no", 0);
        mEpgList = (ArrayList<LiveEpg>) getIntent().getSerializableExtra("epg_list");
        mCurrentEpgPos = getIntent().getIntExtra("epg_pos", 0);
        // FloatService is started only when it is not already running; onDestroy stops it.
        if (!Utils.isServiceRunning2(this, "com.dorravik.sports.service.FloatService")) {
            startService(new Intent(this, FloatService.class));
        }
        //注册播放消息服务
        bindVKPlayerMsgServer();
        initScreenMode();
        initViews();
        // Must follow initViews, since startPlay calls into mPlayer.
        startPlay(mCurrentEpgPos);
    }

    private void initViews() {

        mInfoBar = findViewById(R.id.epg_play_info_bar);

        mVideoView = findViewById(R.id.epg_play_video_view);
        iv_mute_voice = findViewById(R.id.epg_play_mute_voice);
        mPlayIcon = findViewById(R.id.epg_play_icon);
        iv_play_control = findViewById(R.id.iv_play_control);
        mSpeedTextView = findViewById(R.id.epg_play_speed);
        mStatusInfoTextView = findViewById(R.id.status_info);
        mProgramIcon = findViewById(R.id.epg_play_program_icon);
        mProgramNoTextView = findViewById(R.id.epg_play_program_no);
        mProgramNameTextView = findViewById(R.id.epg_play_program_name);
        mProgramDurationTextView = findViewById(R.id.epg_play_total_duration);
        mProgramTimeTextView = findViewById(R.id.program_start_time);
        mProgramProgress = findViewById(R.id.program_progress);
        mCurrentEpgTextView = findViewById(R.id.current_epg_content);
        mNextEpgTextView = findViewById(R.id.next_epg_content);
        mHudView = findViewById(R.id.hud_view);
        mHudView.setVisibility(View.GONE);

        // mPlayHander receives the player events handled above, while knJniHander only logs what
        // it gets.
        mPlayer = new BraneNorPlayerIJKImpl(this, mVideoView, null, mPlayHander, null, knJniHander, false);
        mPlayer.setHudView(mHudView);
        setSeekBarParams();
        if (mChannelBean != null) {
            mProgramNameTextView.setText(mChannelBean.getTitle());
            mProgramNoTextView.setText(mChannelBean.getChannel_number());
            if (mChannelBean.getIcon() != null && !mChannelBean.getIcon().isEmpty()) {
                ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
                imageLoaderUtil.loadImage_e(Constants.API_ROOT() + mChannelBean.getIcon(), mProgramIcon, this, R.color.transparent);
            }
        }

        if (mEpgList != null) {
            // The labels are set only when the start index lies inside the list. The next-entry
            // label stays unset on the last entry.
            if (mEpgList.size() > mCurrentEpgPos) {
                mCurrentEpgTextView.setText(mEpgList.get(mCurrentEpgPos).getEpg_title());
                if (mCurrentEpgPos + 1 < mEpgList.size()) {
                    mNextEpgTextView.setText(mEpgList.get(mCurrentEpgPos + 1).getEpg_title());
                }
            }
        }

        mProgramTimeTextView.setText(showTime(0));
        //seekbar
        mProgramProgress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mDuration <= 0) return false;
                boolean playstate = getPlayStateIv();
                if (playstate) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        showInfoBar();
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mPlayer.getMediaPlayer() != null) {
                                // Drops any seek still queued from an earlier release.
                                mHandler.removeMessages(PLAYER_SEEK);
                                showPlayControl(false);
                                mProgramProgress.setTextVisiable(true);
                                // key_state 1 stops run-time ticks from overwriting the bar while
                                // the key is held.
                                key_state = 1;
                            }
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (mPlayer.getMediaPlayer() != null) {
                                // The progress already includes the thumb moves made during the
                                // hold. It is sent through mHandler with no delay, replacing any
                                // earlier pending seek.
                                int curProg = mProgramProgress.getProgress();
                                mHandler.removeMessages(PLAYER_SEEK);
                                Message msg = mHandler.obtainMessage(PLAYER_SEEK);
                                msg.obj = curProg;
                                mHandler.sendMessageDelayed(msg, 0);
                            }
                            mProgramProgress.setTextVisiable(false);
                            delayHideInfoBar();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        showInfoBar();
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mPlayer.getMediaPlayer() != null) {
                                mHandler.removeMessages(PLAYER_SEEK);
                                showPlayControl(true);
                                mProgramProgress.setTextVisiable(true);
                                key_state = 2;
                            }
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (mPlayer.getMediaPlayer() != null) {
                                int curProg = mProgramProgress.getProgress();
                                mHandler.removeMessages(PLAYER_SEEK);
                                Message msg = mHandler.obtainMessage(PLAYER_SEEK);
                                msg.obj = curProg;
                                mHandler.sendMessageDelayed(msg, 0);
                            }
                            mProgramProgress.setTextVisiable(false);
                            // Right hides the info bar as soon as the key is released, while left
                            // only restarts the hide timer.
                            hideInfoBar();
                        }
                        break;
                }
                return false;
            }
        });
        // The seek bar starts with focus so the first left or right press reaches its listener.
        mProgramProgress.requestFocus();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The mute icon is shown at start when the music stream is already at zero.
        if (getCurrentVolume() <= 0) {
            iv_mute_voice.setVisibility(View.VISIBLE);
        }
        // Registered in onResume and unregistered in onPause, so it is created here before either
        // runs.
        netSpeedUtil = new NetSpeedUtil(getApplicationContext(), mSpeedTextView);
    }

    @Override
    public void onPause() {
        super.onPause();
        //取消监听广播
        netSpeedUtil.unregisterNetSpeedReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        //注册广播
        netSpeedUtil.registerNetSpeedReceiver();
        if (mPlayer != null) {
            // Pairs with the pause in onStop, so playback continues when the activity comes back
            // to the foreground.
            mPlayer.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.d(TAG, "level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {

        LogUtil.d(TAG, "onDestroy");
        // The player is stopped and closed first, then the services go, then every handler is
        // emptied so no queued event reaches a destroyed activity.
        hideBufferLoad();
        if (mPlayer != null) {
            mPlayer.stop(mCurrentProgramCode, true);
            mPlayer.close();
            mPlayer = null;
        }
        stopService(new Intent(this, FloatService.class));
        unBindVKPlayerMsgServer();
        if (knJniHander != null) {
            knJniHander.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        clear2Window(); // the volume view, whose pending clear was just dropped
        if (mPlayHander != null) {
            mPlayHander.removeCallbacksAndMessages(null);
        }

        // Sets the result again for exits that do not go through the finish paths.
        setResult(mCurrentEpgPos);
        super.onDestroy();
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, the message service starts its UDP listener on port 9998.
            BraneNorPlayerMessageService.MyBinder binder = (BraneNorPlayerMessageService.MyBinder) service;
            BraneNorPlayerMessageService messageService = binder.getService();
            //启动监听服务
            messageService.startUdpListener(9998);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View v = getCurrentFocus();
        boolean isMuted;
        LogUtil.d(TAG, "EpgPlayActivity in activity-onKeyUp, keyCode=" + keyCode + " v=" + v);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and Down only show the info bar. Left and Right show it only when it is
                // hidden, leaving the seek itself to the seek bar's listener.
                showInfoBar();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mInfoBar.getVisibility() == View.GONE) {
                    showInfoBar();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showInfoBar();
                if (mPlayer != null && mPlayer.getMediaPlayer() != null) {
                    // Pause and resume are allowed only in normal playback with a known duration,
                    // so Enter during a seek or before prepare only shows the info bar.
                    if (key_state != 3 || mDuration <= 0) break;
                    if (mPlayer.getMediaPlayer() != null && mPlayer.getMediaPlayer().isPlaying()) {
                        hidePlayControl();
                        setPlayStateIv(R.mipmap.play_icon, true);
                        mProgramProgress.setPause(true);
                        mPlayer.pause();
                        delayHideInfoBar();
                    } else {
                        mPlayer.resume();
                        setPlayStateIv(R.color.transparent, false);
                        delayHideInfoBar();
                        mProgramProgress.setPause(false);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys change the stream only when it is not muted. They return true in
                // both cases, so super.onKeyDown never sees them.
                isMuted = Utils.isMuted(audioManager);
                if (!isMuted) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    showVolumeToast1();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                isMuted = Utils.isMuted(audioManager);
                if (!isMuted) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    showVolumeToast1();
                }
                return true;
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                // The mute state follows the icon's visibility rather than a read of the stream,
                // and each press flips both together.
                if (iv_mute_voice.getVisibility() == View.GONE) {
                    iv_mute_voice.setVisibility(View.VISIBLE);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                } else {
                    iv_mute_voice.setVisibility(View.GONE);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                return true;
            // Consumed with no action.
            case KeyEvent.KEYCODE_MENU:
                return true;

            case KeyEvent.KEYCODE_DEL:
                // Toggles the player's HUD table, which initViews starts hidden.
                if (mHudView.getVisibility() == View.GONE) {
                    mHudView.setVisibility(View.VISIBLE);
                } else {
                    mHudView.setVisibility(View.GONE);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // The first Back only closes an open info bar. With the bar closed, a first press
                // arms exitFlag and shows a toast, and a second press within 2 s finishes and
                // returns the current index.
                if (mInfoBar.getVisibility() == View.VISIBLE) {
                    hideInfoBar();
                    return true;
                }
                if (exitFlag) {
                    hideBufferLoad();
                    hideDialog();
                    setResult(mCurrentEpgPos);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    exitFlag = true;
                    final String msg = getString(R.string.press_again_to_exits_playback);
                    Toast.makeText(StartApplication.getApp(), msg, Toast.LENGTH_LONG).show();
                    //2秒后状态返回原来状态
                    mHandler.sendEmptyMessageDelayed(3, 2000);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passed to the player in initViews and emptied in onDestroy; the messages it gets are only
     * logged.
     */
    Handler knJniHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "knJniHander msg.what=" + msg.what);
        }
    };


    //绑定播放器信息监听服务
    private void bindVKPlayerMsgServer() {
        // BIND_AUTO_CREATE creates the service if needed. The binding is released by
        // unBindVKPlayerMsgServer from onDestroy.
        bindService(new Intent(this, BraneNorPlayerMessageService.class), connection, Context.BIND_AUTO_CREATE);
    }

    //解绑
    private void unBindVKPlayerMsgServer() {
        // Undoes the bind made in onCreate, using the same connection object.
        if (connection != null) {
            this.unbindService(connection);
        }
    }
}
